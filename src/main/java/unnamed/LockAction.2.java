package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Locks via the remote lock list; on a local tab nothing happens.
 */
public final class LockAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public LockAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Lock"), null, null, null, "resource_lock");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		if (browserTab.remote)
			((RemoteTab)browserTab).lockList.lock();
	}
}
