/*
 * When the tab's remote flag is set, calls runOnSelectedRows on the remote tab's file model, where
 * ShowLocksAction uses the cursor row; otherwise firing does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class UnlockAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public UnlockAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Unlock"), null, null, null, "resource_unlock");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		if (browserTab.remote)
			((RemoteTab)browserTab).fileModel.runOnSelectedRows();
	}
}
