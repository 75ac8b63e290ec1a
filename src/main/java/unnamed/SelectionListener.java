/*
 * Updates a remote tab's state and status label once its file table selection settles. It records
 * the selection count, rows and size on the owner, toggles the model's read-only flag and writes a
 * summary of folders, files and sizes.
 */
package unnamed;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import resources.bundle.StringUtil;

final public class SelectionListener implements ListSelectionListener {
	public JLabel statusLabel;
	public final RemoteTab owner;

	public SelectionListener(RemoteTab owner, JLabel label, ListSelectionModel model) {
		this.owner = owner;
		this.statusLabel = label;
	}
	
	public final void valueChanged(ListSelectionEvent e) {
		// Ignore extra messages.
		if (e.getValueIsAdjusting()) {
		    return;
		}
		
		// Without a table there is nothing to summarize, so the label keeps its previous text.
		if (RemoteTab.getTable(this.owner) == null) {
			return;
		}		
		
		int[] selected = RemoteTab.getTable(this.owner).getSelectedRows();
		int i = 0;
		FileEntry3 f = null;
		
		StringBuffer str = new StringBuffer();
		// More than one selected row makes the model read-only, and one or zero rows make it
		// editable. selectedRow changes only when exactly one row is selected, so otherwise it
		// keeps the last single selection.
		if (selected.length > 1) {
			((FileRenameTableModel)this.owner.fileTable.getModel()).readOnly = true;
		} else {
			if (selected.length == 1) {
				this.owner.selectedRow = selected[0];
			}
			((FileRenameTableModel)this.owner.fileTable.getModel()).readOnly = false;
		}
		this.owner.selectedCount = selected.length;
		// Reset before summing. Only regular files that are not symlinks add their size, so
		// folders and links count toward selectedCount but not toward selectedSize.
		this.owner.selectedSize = 0;
		if (selected.length > 0) {
			this.owner.firstSelectedRow = selected[0];
		}
		for (i = 0; i < selected.length; i++) {
			f = (FileEntry3)((FileEntry3)this.owner.fileTable.getModel().getValueAt(selected[i], 0));
			if (f != null && f.isFile() && f.isSymlink() == false) {
				this.owner.selectedSize += f.getSize();
			}
			
			// Forward a single selected entry when this list is the current one
			if (selected.length == 1 && (AppContext.getInstance()).currentPanelIndex == this.owner.getCurrentIndex() && 
				(AppContext.getInstance()).browserPanel.selectionViewer != null) {
				(AppContext.getInstance()).browserPanel.selectionViewer.showEntry(f);
			}
		}
		
		// Gives text such as "3 Folders, 12 Files, 2 Selected (x / y)", with the selected size
		// over the total size, formatted by AppUtils, and translated labels.
		str.append(
			this.owner.folderCount + " " + StringUtil.tran("Folders") +
			", " + this.owner.fileCount + " " + StringUtil.tran("Files") +
			", " + this.owner.selectedCount + " " + StringUtil.tran("Selected") + " (" + 
			AppUtils.formatByteSize(this.owner.selectedSize) + " / " +
			AppUtils.formatByteSize(this.owner.totalSize) + ")"
			);
		if (this.owner.threaded) {
			str.append("[" + StringUtil.tran("Thread") + " 1]");
		}
		this.statusLabel.setText(str.toString());
		
		this.owner.lastUpdate = System.currentTimeMillis();
	}
}
