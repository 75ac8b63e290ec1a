/*
 * Icon wrapper that paints the inner icon shifted right by 10 pixels per indentLevel; icon must be
 * set before use.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

final public class IndentedIcon implements Icon {
	public Icon icon = null;
	public int indentLevel = 0;
	
	public IndentedIcon(RemoteTab owner) {
	}
	
	/**
	 * In right-to-left layouts the icon is drawn unshifted, yet getIconWidth still adds the
	 * indent; at level 2 that is 20 extra pixels either way.
	 */
	public final void paintIcon(Component c, Graphics g, int x, int y) {
		if (c.getComponentOrientation().isLeftToRight()) {
			icon.paintIcon(c, g, x + (indentLevel * 10), y);
		} else {
			icon.paintIcon(c, g, x, y);
		}
	}
	
	public final int getIconWidth() {
		return icon.getIconWidth() + (indentLevel * 10);
	}
	
	public final int getIconHeight() {
		return icon.getIconHeight();
	}	
}
