/*
 * Presents a Swing ListModel of file entries as table rows for a browser tab. The constructor
 * registers the model as the list's listener, and every add, remove or change triggers a full
 * table refresh. Columns are identified by ids: 0 name, 1 size, 2 type, 3 modification time, 4
 * attributes. A RemoteTab source switches to remote mode, where the shown ids come from
 * AppContext.hiddenColumns and rows are FileEntry. Any other source uses the column index as the
 * id, with FileEntry3 rows.
 */
package unnamed;

import java.util.Date;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

public class ListTableModel extends DefaultTableModel implements ListDataListener
{
    /**
     * Public and mutable; if it is set to null later, the table reports no rows. The constructor
     * itself needs a non-null list to register on.
     */
    public ListModel listModel = null;
    public BrowserTab dataSource = null;
    /**
     * Set once by the constructor from the source's type; it selects the column count, the column
     * mapping and the row element type.
     */
    public boolean remoteMode = false;

    public ListTableModel(ListModel listModel, BrowserTab dataSource)
    {
        this.listModel = listModel;
        this.dataSource = dataSource;

        if (this.dataSource instanceof RemoteTab)
            this.remoteMode = true;
        else
            this.remoteMode = false;

        listModel.addListDataListener(this);
    }

    public int getRowCount()
    {
        if (listModel != null)
            return listModel.getSize();
        return 0;
    }

    public int getColumnCount()
    {
        // A local pane shows every column: name, size, type, date and attributes.
        if (remoteMode)
            return AppContext.hiddenColumns.length;
        else
            return AppContext.columnNames.length;
    }

    /**
     * A remote column index is mapped through the remote id table, so the ids, not the positions,
     * pick the name and type; a local column index is its id.
     */
    public String getColumnName(int column)
    {
        if (remoteMode)
            return AppContext.columnNames[AppContext.hiddenColumns[column]];
        else
            return AppContext.columnNames[column];
    }

    /**
     * JTable picks its default renderer by this class: id 0 is the entry object itself, 1 Long, 3
     * Date and 4 String. Id 2 and unknown ids fall back to the superclass, which gives Object.
     */
    public Class getColumnClass(int column)
    {
        int colType = 0;
        if (remoteMode)
            colType = AppContext.hiddenColumns[column];
        else
            colType = column;

        switch (colType)
        {
            case 0:
                if (remoteMode)
                    return FileEntry.class;
                else
                {
                    return FileEntry3.class;
                }
            case 1:
                return Long.class;
            case 3:
                return Date.class;
            case 4:
                return String.class;
            default:
                return super.getColumnClass(column);
        }
    }

    // returns the cell value for the file entry shown in the given row
    public Object getValueAt(int row, int column)
    {
        // Any exception, such as a failed cast or a row past the list's end, is printed and the
        // cell shows empty.
        try
        {
            if (remoteMode)
            {
                FileEntry f = (FileEntry) listModel.getElementAt(row);
                // Example: if the id table were {0, 3}, column 1 would return the modification
                // time. Id 2 has no case here and ends with null.
                switch (AppContext.hiddenColumns[column])
                {
                    case 0: // Filename
                        return f;
                    case 1: // Filesize
                        // For remote entries the size cell is left empty when isDirectory() is true and
                        // filled otherwise.
                        if (f.isDirectory())
                        {
                            return null;
                        }
                        return new Long(f.getSize());
                    case 3: // Modification Time
                        return f.lastModified;
                    // Remote id 4 shows the entry's name rather than attribute flags.
                    case 4:
                        return f.name;
                }
            }
            else
            {
                FileEntry3 f = (FileEntry3) listModel.getElementAt(row);
                switch (column)
                {
                    case 0: // Filename
                        return f;
                    case 1: // Filesize
                        // Size, type, date and attributes are all null for a local entry that does
                        // not exist.
                        if (f.exists() && f.isDirectory())
                        {
                            return null;
                        }
                        if (f.exists())
                            return new Long(f.getSize());
                        return null;
                    case 2: // File type
                        if (f.exists())
                        {
                            return AppContext.getInstance().getLocalFileView().describeType(f);
                        }
                        else
                        {
                            return null;
                        }
                    case 3: // Modification Time
                        // Filesystem roots, as judged by the file chooser's FileSystemView, hide
                        // date and attributes unless showAllDetails is set.
                        if (f.exists())
                            if (f.showAllDetails || !AppContext.getInstance().getFileChooser().getFileSystemView().isFileSystemRoot(f.toFile()))
                            {
                                return f.getLastModified();
                            }
                        return null;

                    case 4: // Attributes: read-only and hidden flags
                        if (f.exists())
                            if (f.showAllDetails || !AppContext.getInstance().getFileChooser().getFileSystemView().isFileSystemRoot(f.toFile()))
                            {
                                // Builds two flags: R when not writable, else -, then H when
                                // hidden, else -. A read-only visible file gives R- and a writable
                                // hidden one -H.
                                String value = "";
                                if (!f.canWrite())
                                {
                                    value += "R";
                                }
                                else
                                {
                                    value += "-";
                                }
                                if (f.toFile().isHidden())
                                    value += "H";
                                else
                                    value += "-";
                                return value;
                            }
                        return null;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

// --- implementation of the ListDataListener

    public void contentsChanged(ListDataEvent e)
    {
        // the contents was changed, refresh the whole table
        fireTableDataChanged();
    }

    public void intervalAdded(ListDataEvent e)
    {
        // minimum event implementation
        // refresh all the table
        fireTableDataChanged();
    }

    public void intervalRemoved(ListDataEvent e)
    {
        // minimum event implementation
        // refresh all the table
        fireTableDataChanged();
    }
}
