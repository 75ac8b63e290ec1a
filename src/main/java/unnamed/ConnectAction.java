package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

public final class ConnectAction extends NamedAction {
	public final SiteManagerDialog dialog;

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

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.connect();
	}
}
