/*
 * A table model over a remote tab's files whose first column can be edited to rename a file in
 * place. It asks for confirmation before using a name already listed.
 */
package unnamed;

import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ListDataListener;

public class FileRenameTableModel extends ListTableModel implements
		ListDataListener {
	public boolean readOnly;

	public FileRenameTableModel(RemoteTab rt) {
		super(rt.fileModel, rt);
		addTableModelListener(rt.getTableModelListener());
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Column 0 holds FileEntry values. The new name is trimmed, and an unchanged name does
			// nothing.
			FileEntry f = (FileEntry) getValueAt(rowIndex, columnIndex);
			String name = f.getName();
			String newName = ((String) aValue).trim();
			if (!newName.equals(name)) {
				boolean allowed = true;
				String tempNewName = newName;

				// Every row with the same name gets its own confirm dialog, and any answer but Yes
				// cancels the rename.
				for (int i = 0; i < this.getRowCount(); i++) {
					FileEntry f2 = (FileEntry) getValueAt(i, columnIndex);
					if (f2 != null) {
						// name unique?
						String dstName = tempNewName;
						if (dstName.equals(f2.getName())) {
							// ask for overwrite
							int ret = JOptionPane.showConfirmDialog(
									AppContext.getInstance().mainFrame,
									"File already exists, do you want to overwrite it?",
									"Overwrite Confirm",
									JOptionPane.YES_NO_CANCEL_OPTION);
							if (ret != JOptionPane.YES_OPTION) {
								allowed = false;
							}
						}
					}
				}

				if (allowed) {
					List sources = new Vector();
					List destinations = new Vector();
					// moveFiles takes parallel lists, so index i in sources is renamed to index i
					// in destinations.
					sources.add(f);
					// The target keeps the file's parent folder, so only the name changes.
					destinations.add(FileEntry.resolve((FileEntry) f
							.getParentFile(), newName));
					((RemoteTab) dataSource).fileModel.moveFiles(sources,
							destinations);
				}
			}
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean editable = false;
		// Row 0 and a read-only model never allow editing.
		if ((columnIndex == 0) && (rowIndex != 0) && (!readOnly)) {
			editable = true;
		}
		return editable;
	}
}
