/*
 * Opens the single selected table row for editing, asking for confirmation when the file is larger
 * than AppContext.bytesPerMegabyte bytes; enabled unless the tab is remote and not connected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import resources.bundle.StringUtil;

public final class EditAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public EditAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Edit"), AppContext.editIcon, StringUtil.tran("Edit the selected file"), null, "edit");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		int selRow = browserTab.fileTable.getSelectedRow();
		// Requires exactly one selected row with an index above 0; row 0 is excluded, as in
		// ViewAction.
		if (browserTab.fileTable.getSelectedRowCount()==1 && selRow>0)
		{
			FileEntry3 file = (FileEntry3)browserTab.fileTable.getValueAt(selRow, 0);
			if (file!=null && file.isFile())
			{
				if (file.getSize()>AppContext.bytesPerMegabyte)
				{
					int rst = JOptionPane.showConfirmDialog(AppContext.getInstance().mainFrame,
						StringUtil.tran("The file's size is quite big")+": "+AppUtils.formatByteSize(file.getSize())+", "+StringUtil.tran("are you sure to edit it?"),
						StringUtil.tran("Confirm Editing"),
						JOptionPane.YES_NO_OPTION);
					
					// 1 is JOptionPane.NO_OPTION, so only "No" cancels; closing the dialog returns
					// CLOSED_OPTION (-1) and the edit still goes ahead.
					if (rst==1)
						return;
				}
				
				browserTab.edit(file);
			}
		}
	}
	
	public final boolean isEnabled()
	{
		if (browserTab.remote && !browserTab.isConnected())
			return false;
		
		return true;
	}
}
