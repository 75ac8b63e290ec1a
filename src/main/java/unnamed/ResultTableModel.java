package unnamed;

import java.util.List;

import javax.swing.table.DefaultTableModel;

public final class ResultTableModel extends DefaultTableModel {
	public List rows;

	public ResultTableModel(final GlobalOptionsDialog dialog, final List data) {
		this.rows = data;
	}

	@Override
	public final int getRowCount() {
		if (this.rows != null) {
			return this.rows.size();
		}
		return 0;
	}

	@Override
	public final int getColumnCount() {
		return GlobalOptionsDialog.tableColumnNames.length;
	}

	@Override
	public final String getColumnName(final int columnIndex) {
		return GlobalOptionsDialog.tableColumnNames[columnIndex];
	}

	@Override
	public final Class getColumnClass(final int columnIndex) {
		return ProxySettings.class;
	}

	@Override
	public final Object getValueAt(final int rowIndex, final int columnIndex) {
		if (rowIndex <= this.rows.size() - 1 && rowIndex >= 0) {
			return this.rows.get(rowIndex);
		}
		return null;
	}
}
