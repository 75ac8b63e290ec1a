/*
 * Swing table model for a three-row overwrite-rules grid, with row labels in column 0 and four
 * rule columns after it. The constructor turns each index in the int matrix it is given into its
 * option string from AppContext.overwriteOptions and stores it in cells. Reads and writes of
 * columns 1 to 4 go to cells at column minus one. In site mode, column 3 is read-only and always
 * shows the current global option.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public final class RulesTableModel extends DefaultTableModel
{
    /**
     * Holds the chosen option string for each cell; the dialog reads it back on OK and maps each
     * string to its index again.
     */
    public String[][] cells
        = new String[3][4];
    public boolean siteMode
        = true;

    public RulesTableModel(SiteOverwriteDialog spinoff, int[][] data, boolean siteMode)
    {
        super();
        this.siteMode = siteMode;
        // Copies data.length rows of data[0].length entries, so a matrix bigger than 3x4 throws,
        // and a smaller one leaves the rest of the cells null.
        for (int i = 0; i < data.length; i++)
            for (int j = 0; j < data[0].length; j++)
                cells[i][j] = AppContext.overwriteOptions[data[i][j]];
    }

    public final int getRowCount()
    {
        return SiteOverwriteDialog.rowNames.length;
    }

    public final int getColumnCount()
    {
        return SiteOverwriteDialog.columnNames.length;
    }

    public final String getColumnName(int col)
    {
        return SiteOverwriteDialog.columnNames[col];
    }

    public final Class getColumnClass(int col)
    {
        return String.class;
    }

    public final boolean isCellEditable(int row, int col)
    {
        // The label column is never editable, and in site mode column 3 is locked because it
        // mirrors the global setting.
        if (col == 0)
            return false;
        else if (siteMode && col == 3)
            return false;
        else
            return true;
    }

    public final Object getValueAt(int row, int col)
    {
        // Example: in site mode, row 1, column 3 shows overwriteOptions[getFileExistsOption(1, 2)]
        // from the global options, not cells[1][2].
        if (col == 0)
            return SiteOverwriteDialog.rowNames[row];
        else if (siteMode && col == 3)
            return AppContext.overwriteOptions[GlobalOptions.getInstance()
                .getFileExistsOption(row, col - 1)];
        else
            return cells[row][col - 1];
    }

    public final void setValueAt(Object aValue, int row, int col)
    {
        // Stores any edited value at column minus one; isCellEditable is what keeps column 0 and
        // the locked site column from reaching here.
        cells[row][col - 1] = (String) aValue;
    }
}
