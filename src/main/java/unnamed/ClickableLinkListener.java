/*
 * Mouse listener for a link-like component. A click opens the target as a URL when action is 1, or
 * runs a Google search on it when action is 2. A null target or any other action value does
 * nothing on click. Entering and leaving the component switch between the shared hand and default
 * cursors held by AppContext.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Acts on the target text when the component is clicked and shows a hand
 * cursor while the mouse is over it.
 */
public final class ClickableLinkListener implements MouseListener {
   private JComponent component = null;
   private int action = 1;
   public String target = null;

   public ClickableLinkListener(JComponent component, int action, String target) {
      this.action = action;
      this.component = component;
      this.target = target;
   }

   public final void mouseClicked(MouseEvent e) {
      if (this.target != null) {
         if (this.action == 1) {
            AppUtils.openUrl(this.target);
         } else if (this.action == 2) {
            AppUtils.searchGoogle(this.target);
         }
      }

   }

   public final void mouseEntered(MouseEvent e) {
      this.component.setCursor(AppContext.handCursor);
   }

   public final void mouseExited(MouseEvent e) {
      this.component.setCursor(AppContext.defaultCursor);
   }

   public final void mousePressed(MouseEvent e) {
   }

   public final void mouseReleased(MouseEvent e) {
   }
}
