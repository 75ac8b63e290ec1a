package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action that resets the tab to begin a connection.
 */
public final class ConnectAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public ConnectAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Connect"), AppContext.CONNECT_ICON, StringUtil.tran("Connect"),
			null, "connect_popup");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.reset();
	}
	
	/**
	 * Enabled only while the tab is neither connected nor in the middle of connecting.
	 */
	public final boolean isEnabled()
	{
		return !browserTab.isConnected() && !browserTab.isConnecting();
	}
}
