/*
 * Passes the single selected file to the tab's view; it is enabled unless the tab is remote and
 * not connected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ViewAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public ViewAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("View"), AppContext.viewIcon, StringUtil.tran("View_the_selected_file"), null, "view");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		int selRow = browserTab.fileTable.getSelectedRow();
		// Exactly one selected row is required and index 0 is excluded, so row 0 or a multi-row
		// selection makes firing a no-op.
		if (browserTab.fileTable.getSelectedRowCount()==1 && selRow>0)
		{
			FileEntry3 file = (FileEntry3)browserTab.fileTable.getValueAt(selRow, 0);
			// Continues only for a non-null entry for which isFile() is true.
			if (file!=null && file.isFile())
			{
				browserTab.view(file);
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
