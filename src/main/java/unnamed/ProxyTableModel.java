package unnamed;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The proxy list of the options dialog: one row per entry of the list it wraps (row 0 is the
 * no-proxy entry), the entry itself in every column; the dialog's renderer shows the name in
 * column 0 and the default marker in column 1.
 */
public final class ProxyTableModel extends AbstractTableModel {
    private final List proxyList;

    /**
     * The dialog argument is not kept; the model only wraps the list.
     */
    public ProxyTableModel(GlobalOptionsDialog dialog, List proxyList) {
        this.proxyList = proxyList;
    }

    public int getRowCount() {
        return proxyList.size();
    }

    public int getColumnCount() {
        return GlobalOptionsDialog.proxyTabs.length;
    }

    public String getColumnName(int column) {
        return GlobalOptionsDialog.proxyTabs[column];
    }

    public Class getColumnClass(int column) {
        return ProxySettings.class;
    }

    /**
     * The column is ignored: every cell of a row holds the same entry, and the renderer picks what
     * to show.
     */
    public Object getValueAt(int row, int column) {
        return proxyList.get(row);
    }
}
