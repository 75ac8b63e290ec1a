/*
 * Action named Find that opens the viewer's find dialog each time it is triggered.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class FindAction extends NamedAction {
    public final TextViewerPanel viewer;

    public FindAction(TextViewerPanel viewer) {
        super("Find", null, "Find", new Integer(70), "find");
        this.viewer = viewer;
    }

    public final void actionPerformed(ActionEvent e) {
        this.viewer.showFindDialog();
    }
}
