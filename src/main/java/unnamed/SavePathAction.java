/*
 * Saves either the remote or the local path, chosen by the remote flag given at construction,
 * through the tab's savePath.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SavePathAction extends NamedAction
{
	public boolean remote = false;
	private final BrowserTab browserTab;
	
	public SavePathAction(BrowserTab browserTab, boolean remote)
	{
		super(StringUtil.tran("Save") + " " + (remote ? StringUtil.tran("Remote Path") : StringUtil.tran("Local Path")),
			null, null, null, remote ? "save_remote_path" : "save_local_path");
		
		this.browserTab = browserTab;
		this.remote = remote;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.savePath(remote);
	}
	
	public final boolean isEnabled()
	{
		// The remote form is always enabled; the local form consults the application's active
		// directory tab, not this action's tab, and needs its current directory to be present and
		// remote.
		if (remote)
			return true;
		else
		{
			BrowserTab useTab = (BrowserTab)AppContext.getInstance().getActiveDirectory();
			
			if (useTab.getCurrentDirectory()!=null && useTab.getCurrentDirectory().remote && useTab.getCurrentDirectory()!=null)
				return true;
			return false;
		}
	}
}
