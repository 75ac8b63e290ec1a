/*
 * Draws every cell of a file table. Colors depend on row selection, table focus and whether the
 * owning tab is remote. When showParentEntry is set, row 0 is drawn as a "[..]" parent entry.
 * Other values go through setValue, which formats file entries, dates and sizes and passes
 * anything else to DefaultTableCellRenderer. The reporter passed in is cast to BrowserTab on each
 * call, so it must be one.
 */
package unnamed;

import java.awt.Component;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class FileTableCellRenderer extends DefaultTableCellRenderer {
    public ErrorReporter entry;
    public boolean selected = false;

    public boolean showParentEntry = true;

    public FileTableCellRenderer(ErrorReporter tab, boolean showParentEntry) {
        this.entry = tab;
        this.setBorder(null);
        this.showParentEntry = showParentEntry;
    }

    @Override
    public final String getToolTipText() {
        return this.getText();
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Columns 1 and 4 use SwingConstants.TRAILING (11); all others use LEADING (10).
        if ((column == 1) | (column == 4)) {
            this.setHorizontalAlignment(11);
        } else {
            this.setHorizontalAlignment(10);
        }

        // Kept in a field because setValue reads it to decide whether link and archive coloring
        // may replace the foreground.
        this.selected = table.isRowSelected(row);

        // Unselected rows are dimmed in a local tab. Selected rows get selection colors only when
        // the table has focus or this tab is the selected site. Otherwise the background is
        // disabledColor.
        if (!this.selected) {
            if (!((BrowserTab) this.entry).isRemote()) {
                this.setForeground(AppContext.inactiveColor);
            } else {
                this.setForeground(table.getForeground());
            }

            this.setBackground(table.getBackground());
        } else if (this.selected && (table.isFocusOwner() || this.entry.equals(AppContext.getInstance().selectedSite))) {
            this.setForeground(table.getSelectionForeground());
            this.setBackground(table.getSelectionBackground());
        } else if (this.selected) {
            this.setForeground(table.getForeground());
            this.setBackground(AppContext.disabledColor);
        }

        this.setFont(GlobalOptions.getInstance().getTablesFont());
        // Row 0 ignores its value: column 0 shows "[..]" with the up-folder icon, and every other
        // column is blank.
        if ((row == 0) && this.showParentEntry) {
            if (column == 0) {
                this.setText("[..]");
                this.setIcon(AppContext.upFolderIcon);
            } else {
                this.setIcon(null);
                this.setText("");
            }
        } else if (column == 1) {
            this.setIcon(null);

            // An empty size shows "-- " on macOS and nothing elsewhere.
            if (value == null) {
                if (SystemLauncher.isMacOs()) {
                    this.setText("-- ");
                } else {
                    this.setText("");
                }
            } else {
                this.setValue(value);
            }
        } else {
            this.setValue(value);
        }

        return this;
    }

    @Override
    public final void setValue(Object value) {
        final boolean remote = ((BrowserTab) this.entry).isRemote();

        this.setIcon(null);

        if (value instanceof FileEntry) {
            FileEntry entry = ((FileEntry) value);
            String name = entry.getName();

            // The link target is appended only when the entry's site has showHidden set, giving
            // for example "lib ---> " followed by rawPath. In a remote tab the name is also
            // colored, unless the row is selected.
            if (entry.isSymlink()) {
                Object site = entry.getSite();

                if (((SiteProfile) site).showHidden) {
                    name += " ---> ";
                    name += entry.rawPath;

                    if (remote && !selected) {
                        this.setForeground(GlobalOptions.getInstance().getLinkAndArchiveColor());
                    }
                }
            }

            this.setText(name);

            Icon icon = null;

            icon = (AppContext.getInstance().getLocalFileView().getIcon(entry));
            this.setIcon(icon);

            return;
        } else if (value instanceof FileEntry3) {
            FileEntry3 entry = (FileEntry3) value;
            // The name is shown; a root, which has no name, shows its path.
            String path = entry.getName();

            // A root has no name, so its full path is shown instead.
            if ((path == null) || path.equals("")) {
                path = entry.getPath();
            }

            if (!selected && LocalFileNode.isArchive(entry.getPath())) {
                this.setForeground(GlobalOptions.getInstance().getLinkAndArchiveColor());
            }

            this.setText(path);

            Icon icon = null;

            icon = AppContext.getInstance().getLocalFileView().getIcon(entry);
            this.setIcon(icon);

            return;
        } else if (value instanceof Date) {
            this.setText((value == null) ? "" : (GlobalOptions.getInstance().getDateTimeFormat().format((Date) value)));

            return;
        } else if (value instanceof Long) {
            long size = ((Long) value).longValue();

            // Sizes are formatted with a trailing space so the right-aligned text does not touch
            // the cell border.
            this.setText(AppUtils.formatByteSize(size) + ' ');

            return;
        }

        super.setValue(value);
    }
}
