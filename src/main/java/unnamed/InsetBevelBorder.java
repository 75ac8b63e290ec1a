/*
 * Paints a bevel border with a single line on each edge by overriding both bevel paint methods.
 * Raised bevels draw top and left in the inner highlight colour and bottom and right in the inner
 * shadow colour. Lowered bevels use the inner shadow for top and left and the outer highlight for
 * bottom and right.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.BevelBorder;

public final class InsetBevelBorder extends BevelBorder
{
	public InsetBevelBorder(int type)
	{
		super(type);
	}

	public final void paintRaisedBevel(Component c, Graphics g, int x, int y, int width, int height)
	{
		// a NullPointerException while painting is ignored
		try
		{
			Color oldColor = g.getColor();

			int h = height;
			int w = width;

			g.translate(x, y);

			g.setColor(getHighlightInnerColor(c));
			g.drawLine(0, 0, 0, h - 1);
			g.drawLine(1, 0, w - 1, 0);

			g.setColor(getShadowInnerColor(c));
			g.drawLine(1, h - 1, w - 1, h - 1);
			// The right edge stops at h - 2 so it does not redraw the bottom-right pixel already
			// set by the bottom line.
			g.drawLine(w - 1, 1, w - 1, h - 2);

			g.translate(-x, -y);
			g.setColor(oldColor);
		}
		catch (NullPointerException e)
		{
		}
	}

	public final void paintLoweredBevel(Component c, Graphics g, int x, int y, int width, int height)
	{
		// a NullPointerException while painting is ignored
		try
		{
			Color oldColor = g.getColor();

			int h = height;
			int w = width;

			g.translate(x, y);

			g.setColor(getShadowInnerColor(c));
			g.drawLine(0, 0, 0, h - 1);
			g.drawLine(1, 0, w - 1, 0);

			g.setColor(getHighlightOuterColor(c));
			g.drawLine(1, h - 1, w - 1, h - 1);
			g.drawLine(w - 1, 1, w - 1, h - 2);

			g.translate(-x, -y);
			g.setColor(oldColor);
		}
		catch (NullPointerException e)
		{
		}
	}
}
