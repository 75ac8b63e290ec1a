package unnamed;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * sortable table
 */
public class SortableTable extends JTable {

	public JScrollPane scrollPane = null;

	public SortableTable(TableModel model) {
		super(model);
		// All columns resize together so the table fills the viewport width.
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		if (isSortSupported()) {
			//unselect sort indicator
			setSortIndicator(-1, true);
		}
	}

	public void selectAll() {
		if (isEditing()) {
			removeEditor();
		}
		super.selectAll();
	}

	public final void setSortIndicator(int column, boolean isAscending) {
		if (isSortSupported()) {
			// Negative columns are ignored, so the constructor's call with -1 sets no indicator.
			if (column < 0) return;
			JTableHeader tableHeader = getTableHeader();
			if (tableHeader == null) {
				return;
			}
			getModel();
			//HACK (UI Detail in Mac OsX)
			//since we use header sorting for sorting columns
			//we indicate the column that was sorted by bolding (using mac header sort property)
			//one of the column header
			tableHeader.putClientProperty(
								"JTableHeader.selectedColumn",
								new
								Integer(
										convertColumnIndexToView(column)));
			// "decending" is passed exactly as written, and the header reads only these exact
			// strings.
			tableHeader.putClientProperty("JTableHeader.sortDirection", isAscending ? "ascending" : "decending"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Checks whether the sorting indicator is supported. */
	public static boolean isSortSupported() {
		// The header client properties are only honoured on that platform and runtime, so
		// elsewhere sorting shows no indicator.
		return SystemLauncher.isMacOsX105Plus() && SystemLauncher.isJava5OrLater();
	}

	/**
	 * be sure selected row always is displayed in viewport
	 *
	 *
	 */
	public void doLayout() {
		super.doLayout();
		//keep scrolling to selected row
		final Rectangle cellRect;
		Rectangle visibileRect = getVisibleRect();
		int selrow = getSelectedRow();
		// With no selection, row 0 is kept in view instead.
		if (selrow < 0) {
			selrow = 0;
		}
		cellRect = getCellRect(selrow, 0, false);
		if ((cellRect.y < visibileRect.y)
			|| ((cellRect.y + getRowHeight())
				> (visibileRect.y + visibileRect.height))) {
			//now we are not display selected
			if (this.scrollPane != null) {
				// scrollPane must be assigned by the owner; when it is null, no scrolling happens.
				final JScrollPane pane = this.scrollPane; //keep reference
				// The scroll is deferred until after layout finishes, so it does not change the
				// viewport during layout.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Centres the row. For example, row y 400, pane height 200 and row height
						// 16 gives 400 - 100 - 8 = 292; the result is never below 0.
						pane.getViewport().setViewPosition(
							new Point(
								0,
								Math.max(
									0,
									cellRect.y
										- (pane.getHeight() / 2)
										- (getRowHeight() / 2)))); //make sure we are at center of scroll pane
					}
				});
			}
		}
	}
}
