package unnamed;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
* Toggles the model sort order by mouse click.
*/
public final class TableHeaderSortListener extends MouseAdapter
{
    public JTableHeader header;
    public HeaderRenderer sorter;

    /**
    * Initializes the listener.
    *
    * @param tableHeader    the header of the table to sort.
    * @param renderer       the renderer keeping the sort order.
    */
    public TableHeaderSortListener(JTableHeader tableHeader, HeaderRenderer renderer)
    {
        header = tableHeader;
        sorter = renderer;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final void mouseClicked(MouseEvent e)
    {
        // convert the column index
        JTableHeader source = ((JTableHeader)e.getSource());
        JTable table = source.getTable();
        TableColumnModel colModel = table.getColumnModel();
        int column = colModel.getColumnIndexAtX(e.getX());
        int modelIndex = table.convertColumnIndexToModel(column);
        // A click past the last column gives -1 and is ignored; by then -1 has already gone
        // through convertColumnIndexToModel.
        if (column == -1)
        {
            return;
        }

        // resize handle
        Rectangle r = table.getTableHeader().getHeaderRect(column);
        // Keeps a 3-pixel margin at each edge for the resize handle, only on the right edge of the
        // first column, so clicks meant for resizing do not sort.
        if (column == 0)
        {
            r.width -= 3;
        }
        else
        {
            r.grow(-3, 0);
        }
        if (r.contains(e.getX(), e.getY()))
        {
            // sort the column by changing the sorting criteria before sorting the table on column
            int modelIndex2 = column;
            int modelIndex3 = header.getTable().convertColumnIndexToModel(modelIndex2);
            // The renderer is toggled by view index while the model is sorted by model index; both
            // match only while columns keep their order.
            sorter.toggleSort(modelIndex2);

            // stop editing the current cell
            if (header.getTable().isEditing())
            {
                header.getTable().getCellEditor().stopCellEditing();
            }

            // finally; delegate sorting to the table model
            final boolean ascending = ((1) == sorter.getSortOrder(modelIndex2)) ? false : true;
            ((QueueTableModel)header.getTable().getModel()).sortBy(modelIndex3, ascending);

            header.repaint();
        }
    }
}
