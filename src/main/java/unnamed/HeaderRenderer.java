package unnamed;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table header renderer that keeps the sort order of each column and shows it as an arrow.
 * Order 2 is ascending, 1 descending, 0 unsorted; one column is sorted at a time.
 */
public final class HeaderRenderer extends DefaultTableCellRenderer {
	private final Map orders = new HashMap();

	/** The given model columns start out sorted ascending. */
	public HeaderRenderer(int[] sorted) {
		for (int i = 0; i < sorted.length; i++)
			orders.put(new Integer(sorted[i]), new Integer(2));
		setHorizontalAlignment(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.LEFT);
	}

	/** Ascending becomes descending; any other column becomes the one sorted ascending. */
	public final void toggleSort(int column) {
		// The order is read before the map is cleared.
		int next = getSortOrder(column) == 2 ? 1 : 2;
		// The toggled column becomes the only sorted one: with 3 ascending, toggling 5 gives 5
		// ascending and 3 unsorted.
		orders.clear();
		orders.put(new Integer(column), new Integer(next));
	}

	public final int getSortOrder(int column) {
		Integer order = (Integer) orders.get(new Integer(column));
		return order == null ? 0 : order.intValue();
	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		// Font and colours follow the table's header when there is one; otherwise the last ones
		// set stay.
		if (table != null && table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
			setForeground(table.getTableHeader().getForeground());
			setBackground(table.getTableHeader().getBackground());
		}
		int order = getSortOrder(column);
		// Ascending shows the up arrow, descending the down arrow, unsorted none.
		setIcon(order == 2 ? AppContext.arrowUpIcon : order == 1 ? AppContext.arrowDownIcon : null);
		return this;
	}
}
