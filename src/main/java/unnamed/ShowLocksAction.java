/*
 * When the tab's remote flag is set, calls runOnCursorRow on the remote tab's file model; with the
 * flag false, firing does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ShowLocksAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public ShowLocksAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Show Locks"), null, null, null, "resource_locks");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		if (browserTab.remote)
			((RemoteTab)browserTab).fileModel.runOnCursorRow();
	}
}
