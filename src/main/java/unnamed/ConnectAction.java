package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

/**
 * Connect action of the bookmark manager, of a file tab and of the quick connect bar. There is
 * one constructor per owner; only the owner field of the constructor used is set.
 */
public final class ConnectAction extends NamedAction {
	public SiteManagerDialog dialog;

	private BrowserTab browserTab;

	public QuickConnectBar quickConnectBar;

	/**
	 * Connect button action; mnemonic N, so it does not clash with Close's E or Help's H.
	 */
	public ConnectAction(SiteManagerDialog dialog) {
		super(	StringUtil.tran("Connect"), 
				null, 
				null,
				new Integer(KeyEvent.VK_N),  
				"bookmark_connect");
		this.dialog = dialog;
	}

	/**
	 * Action that starts a connection from the tab.
	 */
	public ConnectAction(BrowserTab browserTab) {
		super(StringUtil.tran("Connect"), AppContext.connectIcon, StringUtil.tran("Connect"),
			null, "connect_popup");
		
		this.browserTab = browserTab;
	}

	public ConnectAction(QuickConnectBar aQuickConnectBar) {
		super(StringUtil.tran("Connect"),
				null, StringUtil.tran("Quick Connect"), null, "quick_connect");
		quickConnectBar = aQuickConnectBar;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (dialog != null)
			dialog.connect();
		else if (browserTab != null)
			browserTab.connect();
		else if (quickConnectBar != null)
			quickConnectBar.connect();
	}

	/**
	 * On a tab: enabled only while the tab is neither connected nor in the middle of connecting.
	 * On the quick connect bar: enabled only while the host field holds non-blank text. The state
	 * is computed on every call, not stored.
	 */
	public final boolean isEnabled() {
		if (browserTab != null)
			return !browserTab.isConnected() && !browserTab.isConnecting();
		if (quickConnectBar != null) {
			if (!QuickConnectBar.getHostField(quickConnectBar).getText().trim().equals("")) {
				return true;
			} else {
				return false;
			}
		}
		return super.isEnabled();
	}
}
