/*
 * Adds a parent-directory row 0 on top of the inherited file table model and shifts every real row
 * down by one. After a content change it rebuilds the table selection. It uses the entries that
 * sort() saved in tab.selectedEntries, plus the current cursor entry, and re-selects them by
 * identity at their new rows.
 */
package unnamed;

import javax.swing.event.ListDataEvent;

import org.apache.commons.logging.LogFactory;

public class ParentRowTableModel extends FileRenameTableModel {

    public RemoteTab tab = null;

    public ParentRowTableModel(RemoteTab tab) {
        super(tab);
        this.tab = tab;
    }

    static {
        LogFactory.getLog(ParentRowTableModel.class);
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Row 0 has no entry, and row 3 reads row 2 of the underlying model.
        if (row == 0) {
            return null;
        } else {
            return super.getValueAt(row - 1, col);
        }
    }

    private boolean selectionPending = false;

	@Override
	public void setValueAt(Object value, int row, int col) {
        if (row == 0) {
            System.err.println("#1. Parent directory cannot be modified");
        } else {
            super.setValueAt(value, row - 1 + 1, col);
        }
    }

    public int rowCount = 0;

    @Override
    public int getRowCount() {
        // The underlying count is kept in rowCount as a side effect of each call.
        rowCount = super.getRowCount();
        if (tab == null) {
            return rowCount + 1;
        } else {
            // A tab without a session shows no rows at all, not even the parent row.
            if (tab.getSession() == null) {
                return 0;
            } else {
                return rowCount + 1;
            }
        }
    }

    @Override
    public void contentsChanged(ListDataEvent event) {
        // the rows below an open name editor are already replaced: its row may hold another entry now
        if (tab.fileTable.isEditing())
            tab.fileTable.getCellEditor().cancelCellEditing();
        fireTableDataChanged();
        RemoteTab remoteTab = (RemoteTab) tab;
        remoteTab.selectionModel.clearSelection();
        FileEntry3 currentCursorFile = remoteTab.findEntry();
        if (currentCursorFile != null) {
            long dirCnt = remoteTab.fileModel.getDirCount();
            // Only rows 1 through getDirCount() are scanned for the cursor entry. A match is
            // marked for selection and scrolled into view.
            for (int i = 1; i <= dirCnt; i++) {
                FileEntry fileEntry = (FileEntry) getValueAt(i, 0);
                if (fileEntry != null && fileEntry.isDirectory()) {
                    if (currentCursorFile.equals(fileEntry)) {
                        tab.selectedEntries.put(fileEntry, fileEntry);
                        AppUtils.scrollToRow(tab.fileTable, i);
                        break;                        
                    }
                }
            }
        }
        // selectionPending makes this block run after sort() even when nothing was selected.
        if (selectionPending || !tab.selectedEntries.isEmpty()) {
            selectionPending = false;
            int selectRecCtr = 0;
            int selectStartRow = -1;
            // Consecutive selected rows are merged into one interval. With rows 2, 3 and 4
            // selected and row 5 not, the loop adds the interval 2 to 4 when it reaches row 5.
            for (int i = 0; i < tab.fileTable.getRowCount(); i++) {
                FileEntry3 fileEntry = (FileEntry3) getValueAt(i, 0);
                if (fileEntry != null) {
                    if (tab.selectedEntries.get(fileEntry) != null) {
                        if (selectStartRow > 0) {
                            selectRecCtr++;
                        } else {
                            selectStartRow = i;
                            selectRecCtr = 0;
                        }
                    } else {
                        if (selectStartRow > 0) {
                            tab.fileTable.addRowSelectionInterval(selectStartRow, selectStartRow + selectRecCtr);
                            selectStartRow = -1;
                        }
                    }
                }
            }
            // The saved entries are kept while the table is empty, so a later change can still
            // restore them.
            if (tab.fileTable.getRowCount() > 0) {
                tab.selectedEntries.clear();
            }
            // This closes a run that reaches the last row, since no unselected row followed it to
            // end the run.
            if (selectStartRow > 0) {
                tab.fileTable.addRowSelectionInterval(selectStartRow, selectStartRow + selectRecCtr);
            }
        }
        remoteTab.pendingFocus = null;
    }

    public ColumnComparator sortOrder = null;

    public final void sort(int col, boolean asc) {
        selectionPending = true;
        RemoteFileModel fileModel = ((RemoteTab) tab).fileModel;
        tab.selectedEntries.clear();
        // The selected entries are saved by identity because sorting moves them to other rows.
        int[] seeEntries = tab.fileTable.getSelectedRows();
        for (int i = 0; i < seeEntries.length; i++) {
            FileEntry3 fileEntry = (FileEntry3) tab.fileTable.getValueAt(
                    seeEntries[i], 0);
            if (fileEntry != null) {
                tab.selectedEntries.put(fileEntry, fileEntry);
            }
        }
        // The view column picks its comparator key through AppContext.hiddenColumns.
        sortOrder = new ColumnComparator(AppContext.hiddenColumns[col], asc);
        fileModel.comparator = sortOrder;
        if (tab.fileTable != null && SortableTable.isSortSupported()) {
            tab.fileTable.setSortIndicator(col, asc);
        }
        fileModel.startSorting();
    }
}
