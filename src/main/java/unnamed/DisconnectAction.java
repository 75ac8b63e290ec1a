/*
 * Disconnect/unbundle action that calls the tab's disconnect; it is enabled while the tab is
 * connected or still connecting, so it is available during a connection attempt as well as after.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class DisconnectAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public DisconnectAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Disconnect")+"/"+StringUtil.tran("Unbundle"), AppContext.disconnectIcon,
			StringUtil.tran("Disconnect")+"/"+StringUtil.tran("Unbundle"), null, "disconnect");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.disconnect();
	}
	
	public final boolean isEnabled()
	{
		return browserTab.isConnected() || browserTab.isConnecting();
	}
}
