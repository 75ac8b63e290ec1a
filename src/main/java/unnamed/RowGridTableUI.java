/*
 * Paints a table row by row, drawing a one-pixel rectangle around each cell and letting a cell
 * span several columns through the ResizableTable span model. paint finds the rows the clip
 * touches, paintRow walks the columns and jumps over spanned ones, and paintCell shrinks the cell
 * by the margins before placing the editor or rendering the value.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

public final class RowGridTableUI extends BasicTableUI
{

	public final void paint(Graphics g, JComponent c)
	{
		Rectangle clip = g.getClipBounds();

		int rmin = table.rowAtPoint(new Point(0, clip.y));
		int rmax = table.rowAtPoint(new Point(0, clip.y + clip.height));
		
		// rowAtPoint gives -1 when the clip's bottom lies below the last row, so painting runs to
		// the final row.
		if (rmax < 0)
			rmax = table.getRowCount()-1;

		for (int i=rmin; i<=rmax; i++)
			paintRow(i, g);
	}

	private void paintRow(int rowIdx, Graphics g)
	{
		Rectangle clip = g.getClipBounds();

		for (int colIdx = 0; colIdx < table.getColumnCount(); colIdx++)
		{
			//get the cell bounds
			Rectangle cellRect = table.getCellRect(rowIdx, colIdx, true);

			if (cellRect.intersects(clip))
			{
				int modelColIdx = ((ResizableTable) table).spanModel.getSpanStart(rowIdx, colIdx);
				paintCell(rowIdx, modelColIdx, g, cellRect);
				// Skips the rest of the span: a span count of 3 at column 2 adds 2, and the loop
				// increment then moves on to column 5.
				colIdx +=  (((ResizableTable) table).spanModel.getSpanCount(rowIdx) - 1);
			}
		}
	}

	private void paintCell(int row, int col, Graphics g, Rectangle cellRect)
	{
		//offset space for a margins between cells
		int rspace = table.getRowMargin();
		int cspace = table.getColumnModel().getColumnMargin();
		
		Color col_save = g.getColor();
		g.drawRect(cellRect.x, cellRect.y, cellRect.width-1, cellRect.height-1);
		g.setColor(col_save);
		// Margins are split evenly. With a column margin of 2, the content starts 1 pixel to the
		// right and is 2 pixels narrower.
		cellRect.setBounds(cellRect.x + cspace/2, cellRect.y + rspace/2, cellRect.width - cspace, cellRect.height - rspace);

		if (table.isEditing() && table.getEditingRow()==row && 
			table.getEditingColumn()==col)
		{
			Component component = table.getEditorComponent();
			component.setBounds(cellRect);
			component.validate();
		}
		else
		{
			TableCellRenderer renderer = table.getCellRenderer(row, col);
			Component component = table.prepareRenderer(renderer, row, col);
			// Renderer components go into rendererPane once, so it can paint them without adding
			// them to the visible component tree.
			if (component.getParent() == null)
				rendererPane.add(component);
			
			//render the cell within its bounds
			rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, 
				cellRect.width, cellRect.height, true);
		}

	}

}
