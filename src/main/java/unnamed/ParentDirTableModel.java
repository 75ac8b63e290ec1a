/*
 * Table model that adds a placeholder row 0 for the parent directory above the rows of
 * FileNameTableModel. When the file list changes, it cancels any open edit and refreshes the
 * table. It then looks up an entry through host.findEntry, and if that entry's row is found, adds
 * it to the remembered selection. Remembered entries are then restored as row intervals. sortBy
 * saves the selected entries, sets reselect, installs a comparator on the host's file model and
 * starts the sort, so the next contentsChanged puts the selection back on the same entries at
 * their new rows.
 */
package unnamed;

import javax.swing.event.ListDataEvent;

public final class ParentDirTableModel extends FileNameTableModel
{
    /**
     * Refreshed by every getRowCount call; holds the underlying row count without the placeholder.
     */
    public int cachedRowCount = 0;
    public ColumnComparator sortSpec = null;
    
    /**
     * Set by sortBy and cleared once contentsChanged restores the selection, forcing a restore
     * even if no entries were remembered.
     */
    private boolean reselect = false;
    
    public DirectorySearchHost host = null;
    
    public ParentDirTableModel(DirectorySearchHost host)
    {
        super(host);
        this.host = host;
    }
    
    // Row 0 is the parent directory entry; real rows are shifted down by one.
    @Override
    public final Object getValueAt(int row, int col)
    {
        if (row != 0)
            return super.getValueAt(row - 1, col);
        else
            return null;
    }
    
    @Override
    public final void setValueAt(Object value, int row, int col)
    {
        if (row != 0)
            super.setValueAt(value, (row - 1) + 1, col);
        else
            System.err.println("#1. Parent directory cannot be modified");
        return;
    }
    
    @Override
    public final int getRowCount()
    {
        // Five underlying rows give six table rows, the extra one being the placeholder.
        cachedRowCount = super.getRowCount();
        if (this.host == null)
            return cachedRowCount + 1;
        return cachedRowCount + 1;
    }
    
    @Override
    public final void contentsChanged(ListDataEvent evt)
    {
        // the rows below an open name editor are already replaced: its row may hold another entry now
        if (host.fileTable.isEditing())
            host.fileTable.getCellEditor().cancelCellEditing();
        this.fireTableDataChanged();
        // The old selection is cleared after the refresh and rebuilt from selectedEntries below.
        host.selectionModel.clearSelection();
        FileEntry3 pendingEntry = null;
        if ((pendingEntry = host.findEntry()) != null)
        {
            long rowCount = 0;
            // Only folder rows are searched for a directory and folders plus files for a
            // plain file, so the search range depends on the entry type.
            if (pendingEntry.isDirectory())
                rowCount = host.fileModel.getFolderCount();
            else
                rowCount = host.fileModel.getFileCount() + host.fileModel.getFolderCount();
            // Rows start at 1 to skip the placeholder; a match is put into selectedEntries so the
            // restore step below selects it, and the table scrolls to its row.
            for (int i = 1; i <= rowCount; i++)
            {
                FileEntry3 entry = (FileEntry3)host.fileTable.getValueAt(i, 0);
                if (entry != null)
                {
                    if (pendingEntry.equals(entry))
                    {
                        host.selectedEntries.put(entry, entry);
                        AppUtils.scrollToRow(host.fileTable, i);
                        break;
                    }
                }
            }
        }
        if (reselect || !host.selectedEntries.isEmpty())
        {
            reselect = false;
            
            // Restore the remembered selection as contiguous row intervals.
            int length = 0;
            int startRow = -1;
            // Because row 0 holds no entry, startRow > 0 marks an open interval. With selected
            // entries on rows 2, 3 and 5, row 4 closes interval 2..3 and the interval 5..5 is
            // added after the loop; rows with no entry neither extend nor close an interval.
            for (int selectedRow = 0; selectedRow < host.fileTable.getRowCount(); selectedRow++)
            {
                FileEntry3 selectedEntry = (FileEntry3)host.fileTable.getValueAt(selectedRow, 0);
                if (selectedEntry != null)
                {
                    if (host.selectedEntries.contains(selectedEntry))
                    {
                        if (startRow > 0)
                            length++;
                        else
                        {
                            startRow = selectedRow;
                            length = 0;
                        }
                    }
                    else
                    {
                        if (startRow > 0)
                        {
                            host.fileTable.addRowSelectionInterval(startRow, startRow + length);
                            startRow = -1;
                        }
                    }
                }
            }
            host.selectedEntries.clear();
            if (startRow > 0)
                host.fileTable.addRowSelectionInterval(startRow, startRow + length);
            host.pendingFocus = null;
        }
    }
    
    public final void sortBy(int columnModelIndex, boolean ascending)
    {
        reselect = true;
        FileBrowserModel model = host.fileModel;
        host.selectedEntries.clear();
        // Selections are kept as entries rather than row indices, since the sort changes which row
        // each entry sits on.
        int[] selectedRows = host.fileTable.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++)
        {
            FileEntry3 selectedEntry = (FileEntry3)host.fileTable.getValueAt(selectedRows[i], 0);
            if (selectedEntry != null)
                host.selectedEntries.put(selectedEntry, selectedEntry);
        }
        // Columns without a sort of their own (the attributes) sort by name.
        sortSpec = new ColumnComparator(columnModelIndex < AppContext.sortColumns.length ? AppContext.sortColumns[columnModelIndex] : 0, ascending);
        model.comparator = sortSpec;
        if (host.fileTable != null && SortableTable.isSortSupported())
            host.fileTable.setSortIndicator(columnModelIndex, ascending);
        model.startSort();
    }
}
