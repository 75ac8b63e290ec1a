package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Menu action that locks the application after a confirming dialog, or, on a tab, locks via the
 * remote lock list (on a local tab nothing happens). There is one constructor per owner; only the
 * owner field of the constructor used is set.
 */
public final class LockAction extends NamedAction
{
	public MainFrame frame;

	private BrowserTab browserTab;

	public LockAction(MainFrame frame)
	{
		super(StringUtil.tran("Lock") + "...", null, null, null, "lock");
		this.frame = frame;
	}

	public LockAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Lock"), null, null, null, "resource_lock");
		
		this.browserTab = browserTab;
	}

	public final void actionPerformed(ActionEvent event)
	{
		if (browserTab != null) {
			if (browserTab.remote)
				((RemoteTab)browserTab).fileModel.executeWithOptions();
		}
		else
			// Delegates to a static MainFrame method; the frame field goes unused.
			MainFrame.lock();
	}
}
