package unnamed;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTextField;

/**
 * A text field that shows an icon before its text: the in-place name editor of the file tables
 * and the filter box of a tab.
 */
public class EditorComponent extends JTextField
{
	public Icon icon = null;

	public EditorComponent()
	{
		super();
	}

	public void setIcon(Icon icon)
	{
		this.icon = icon;
		refresh();
	}

	/**
	 * Room is kept on the left for the icon.
	 */
	public Insets getInsets()
	{
		Insets insets = super.getInsets();
		if (icon != null)
			insets.left += icon.getIconWidth() + 2;
		return insets;
	}

	public void refresh()
	{
		revalidate();
		repaint();
	}

	/**
	 * Selects the name without its extension, ready to be typed over.
	 */
	public void finish()
	{
		String text = getText();
		int dot = text.lastIndexOf('.');
		// The test dot > 0 selects a name that starts with a dot, or has none, in full. For
		// example, "report.txt" selects "report".
		select(0, dot > 0 ? dot : text.length());
	}

	public Object getValue()
	{
		return getText();
	}

	/**
	 * The icon's left edge, where a click counts as a click on the icon.
	 */
	public int getIconEdge()
	{
		// super.getInsets gives the border inset without the icon room added by the override.
		return super.getInsets().left + (icon != null ? icon.getIconWidth() + 2 : 0);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (icon != null)
			icon.paintIcon(this, g, super.getInsets().left + 1, (getHeight() - icon.getIconHeight()) / 2);
	}
}
