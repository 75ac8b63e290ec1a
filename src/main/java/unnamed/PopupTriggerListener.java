/*
 * Mouse listener that opens one fixed popup menu at the pointer position when a press or release
 * is the platform's popup trigger.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the given popup menu when a mouse event is a popup trigger
 */
public final class PopupTriggerListener extends MouseAdapter {
  private JPopupMenu popupMenu;

  public PopupTriggerListener(BookmarkPanel bookmarkPanel, JPopupMenu popupMenu) {
    this.popupMenu = null;
    this.popupMenu = popupMenu;
  }

  @Override
  public final void mousePressed(MouseEvent mouseEvent) {
    this.showPopupIfTriggered(mouseEvent);
  }

  @Override
  public final void mouseReleased(MouseEvent mouseEvent) {
    this.showPopupIfTriggered(mouseEvent);
  }

  /**
   * Both press and release come here because platforms differ in which of the two events reports
   * isPopupTrigger as true.
   */
  private void showPopupIfTriggered(MouseEvent mouseEvent) {
    if(mouseEvent.isPopupTrigger()) {
      this.popupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
    }

  }
}
