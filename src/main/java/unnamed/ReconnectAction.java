/*
 * Reconnects to the site of the given entry by calling connectTo with true.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ReconnectAction
	extends NamedAction
{
	public FileEntry transfer = null;
	private final BrowserTab browserTab;
	
	public ReconnectAction(BrowserTab browserTab, FileEntry transfer)
	{
		// The description shows the host alone for anonymous sites and user@host otherwise; the
		// cast requires the entry's site to be a SiteProfile.
		super(StringUtil.tran("Reconnect")+": "+transfer.getSite().getName(), AppContext.RECONNECT_ICON,
			StringUtil.tran("Reconnect")+": "+(((SiteProfile)transfer.getSite()).anonymous?transfer.getSite().getHost():(transfer.getSite().getUser()+"@"+transfer.getSite().getHost())),
			null, "reconnect");
		
		this.browserTab = browserTab;
		this.transfer = transfer;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.connectTo(transfer, true);
	}
}
