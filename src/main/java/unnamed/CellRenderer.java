/*
 * Renders queue table cells from TransferTask values: each call first resets text, icon, tooltip
 * and alignment left from the previous cell, since the one renderer component is reused, then
 * fills them according to the model column. Failed tasks (status 4) are greyed when not selected,
 * and status 1 is the only state in which speed, remaining and elapsed times are shown. Values
 * that are not tasks yield a blank cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws one cell of a queue row. Every cell holds the whole TransferTask; the model column picks
 * what is shown: 0 status, 1 operation, 2 source, 3 size, 4 progress, 5 speed, 6 remaining,
 * 7 elapsed, 8 retries, 9 target, 10 remarks.
 */
public class CellRenderer extends DefaultTableCellRenderer {
	// the queue whose table is drawn; null for a table outside the queue panel
	public DownloadQueue queue;

	public CellRenderer(DownloadQueue queue) {
		this.queue = queue;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Passing an empty value keeps the default renderer from printing the task's toString; the
		// real text is set at the end.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		setIcon(null);
		setToolTipText(null);
		setHorizontalAlignment(SwingConstants.LEFT);
		if (!(value instanceof TransferTask))
			return this;
		TransferTask t = (TransferTask) value;
		if (!isSelected)
			setForeground(t.status == 4 ? AppContext.inactiveColor : table.getForeground());
		String text = "";
		boolean described = isDescribed(t);
		// Converting to the model index keeps each column's content right even after the user
		// drags columns into a new order.
		switch (table.convertColumnIndexToModel(column)) {
		case 0:
			setIcon(statusIcon(t));
			setToolTipText(t.getStatusText());
			break;
		case 1:
			if (described) {
				setIcon(operationIcon(t));
				setToolTipText(t.getDescription());
			}
			break;
		case 2:
			text = t.source == null ? "" : t.source.getPath();
			if (described)
				setToolTipText(t.getDescription());
			break;
		case 3:
			setHorizontalAlignment(SwingConstants.RIGHT);
			long size = t.getSize();
			text = size < 0 ? "" : AppUtils.formatByteSize(size);
			break;
		case 4:
			setHorizontalAlignment(SwingConstants.RIGHT);
			if (t.getSize() > 0)
				text = (int) (t.getProgress() * 100) + "%";
			break;
		case 5:
			setHorizontalAlignment(SwingConstants.RIGHT);
			double speed = t.status == 1 ? t.getSpeed() : -1;
			if (speed >= 0)
				text = AppUtils.formatByteSize(Math.round(speed)) + "/s";
			break;
		case 6:
			double rate = t.status == 1 ? t.getSpeed() : -1;
			if (rate > 0 && t.getSize() > 0)
				text = AppUtils.formatDuration((t.getSize() - t.transferredBytes) / rate);
			break;
		case 7:
			if (t.status == 1 && t.startTime > 0)
				text = AppUtils.formatDuration((t.currentTime - t.startTime) / 1000.0);
			break;
		case 8:
			setHorizontalAlignment(SwingConstants.RIGHT);
			if (t.attempts > 0)
				text = String.valueOf(t.attempts);
			break;
		case 9:
			text = t.target == null ? "" : TransferTask.describeSite(t.target);
			break;
		case 10:
			// An empty error message counts as none, so the status text appears instead.
			text = t.errorMessage != null && t.errorMessage.length() > 0 ? t.errorMessage : t.getStatusText();
			break;
		}
		setText(text);
		return this;
	}

	private static Icon statusIcon(TransferTask t) {
		switch (t.status) {
		case 1:
			return AppContext.statusTransferringIcon;
		case 4:
			return AppContext.statusFailIcon;
		default:
			return t.secureOptions != null ? AppContext.statusScheduledIcon : AppContext.statusQueuingIcon;
		}
	}

	// the kind of job is known from the transfer type, or else from both sides
	private static boolean isDescribed(TransferTask t) {
		int type = t.transferType;
		return t.source != null && (t.target != null || type == 1 || type == 2 || type == 7 || type == 9 || type == 10);
	}

	private static Icon operationIcon(TransferTask t) {
		switch (t.getOperationType()) {
		case 0:
			return AppContext.arrowDownIcon;
		case 1:
			return AppContext.arrowUpIcon;
		case 2:
			return AppContext.transferIcon;
		case 3:
			return AppContext.arrowFxpIcon;
		case 4:
			return AppContext.syncIcon;
		case 5:
			return AppContext.deleteIcon;
		case 6:
			return AppContext.chmodIcon;
		default:
			return null;
		}
	}
}
