/*
 * Mouse listener for the thread tabs that sends both press and release events through one
 * popup-trigger check, since platforms report the popup trigger on either event.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

public final class TabPopupListener extends MouseAdapter {
    public TabPopupListener(ThreadTabs owner, JTabbedPane pane) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        checkPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        checkPopup(e);
    }

    private static void checkPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
        }
    }
}
