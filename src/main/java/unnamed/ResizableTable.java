/*
 * Shows a sortable table whose cells may span several columns, as the TableSizeModel describes. A
 * cell's bounds start at its span's first column and widen by each spanned column's width, and
 * clicks resolve to that first column.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.table.TableModel;

public final class ResizableTable extends SortableTable {

  public TableSizeModel spanModel;

  public ResizableTable(TableSizeModel resizeModel, TableModel model) {
    super(model);
    spanModel = resizeModel;
    setUI(new RowGridTableUI());
  }

  @Override
  public final Rectangle getCellRect(int row, int column, boolean includeSpacing) {
    if (spanModel == null) return super.getCellRect(row, column, includeSpacing);
    int previous = spanModel.getSpanStart(row, column);
    Rectangle cellRect = super.getCellRect(row, previous, includeSpacing);
    // widen the cell over all the columns it spans
    if (spanModel.getSpanCount(row) != 1) {
      // If row 2's span starts at column 1 with getSpanCount(2) of 3, the rectangle begins at
      // column 1 and gains the widths of columns 2 and 3.
      for (int n=1; n<spanModel.getSpanCount(row); n++)
        cellRect.width = cellRect.width + getColumnModel().getColumn(previous + n).getWidth();
    }
    return cellRect;
  }

  @Override
  public final int columnAtPoint(Point point) {
    int columnIndex = super.columnAtPoint(point);
    if (columnIndex < 0) return columnIndex;
    int rowIndex = super.rowAtPoint(point);
    // A click anywhere inside a spanned cell reports the span's first column.
    return spanModel.getSpanStart(rowIndex, columnIndex);
  }

}
