/*
 * Renders a table cell by copying the icon and text of a JLabel cell value onto this one reused,
 * opaque label on a white background. When bordered, it frames the label with a matte border in
 * the table's selection colour or background colour, building each border on first use and keeping
 * it afterwards.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public final class BorderedCellRenderer extends JLabel implements TableCellRenderer
{
	public Border unselectedBorder = null;
	public Border selectedBorder = null;
	public boolean bordered = true;

	public BorderedCellRenderer(boolean bordered)
	{
		this.bordered = bordered;
		setOpaque(true); //MUST do this for background to show up.
	}

	public final Component getTableCellRendererComponent(JTable table,
		   Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The cell value must be a JLabel; any other value fails this cast with a
		// ClassCastException.
		setIcon(((JLabel)value).getIcon());
		setText(((JLabel)value).getText());
		setBackground(Color.white);

		if (bordered)
		{
			if (isSelected)
			{
				if (selectedBorder == null)
				{
					selectedBorder = BorderFactory.createMatteBorder(2,5,2,5, table.getSelectionBackground());
				}
				setBorder(selectedBorder);
			}
			else
			{
				if (unselectedBorder == null)
				{
					unselectedBorder = BorderFactory.createMatteBorder(2,5,2,5, table.getBackground());
				}
				setBorder(unselectedBorder);
			}
		}

		return this;
	}
}
