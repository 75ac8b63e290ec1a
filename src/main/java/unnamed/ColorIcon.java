package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A square icon filled with one colour and framed in grey (thread tabs, site colours).
 */
public final class ColorIcon implements Icon {
	public final Color color;
	public final int size;

	public ColorIcon(Color color, int size) {
		this.color = color;
		this.size = size;
	}

	public final void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x, y, size - 1, size - 1);
		g.setColor(Color.GRAY);
		// drawRect spans width + 1 pixels, so size - 1 frames exactly size pixels: size 12 covers
		// x to x + 11.
		g.drawRect(x, y, size - 1, size - 1);
	}

	public final int getIconWidth() {
		return size;
	}

	public final int getIconHeight() {
		return size;
	}
}
