/*
 * Switches a button's border through the mouse cycle: raised on enter, empty on exit, lowered on
 * press, and on release raised or empty according to whether the pointer is still inside.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

/**
 * Gives a flat button a raised border while the mouse is over it and a lowered one while it is
 * pressed.
 */
public final class ButtonHoverListener extends MouseAdapter {
	private boolean inside = false;

	public static MouseListener create() {
		return new ButtonHoverListener();
	}

	public void mouseEntered(MouseEvent e) {
		inside = true;
		setBorder(e, PanelBorders.raisedBorder);
	}

	public void mouseExited(MouseEvent e) {
		inside = false;
		setBorder(e, PanelBorders.emptyBorder);
	}

	public void mousePressed(MouseEvent e) {
		setBorder(e, PanelBorders.loweredBorder);
	}

	public void mouseReleased(MouseEvent e) {
		setBorder(e, inside ? PanelBorders.raisedBorder : PanelBorders.emptyBorder);
	}

	private static void setBorder(MouseEvent e, javax.swing.border.Border border) {
		if (e.getSource() instanceof AbstractButton) {
			AbstractButton button = (AbstractButton)e.getSource();
			// Disabled buttons never get raised or lowered, yet still receive the empty border, so
			// a button disabled while hovered loses its highlight on exit.
			if (button.isEnabled() || border == PanelBorders.emptyBorder) {
				button.setBorder(border);
			}
		}
	}
}
