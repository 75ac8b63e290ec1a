package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

public final class CloseAction extends NamedAction {
	public final SiteManagerDialog dialog;

	/**
	 * Close action; mnemonic E. It is also registered as an accelerator on the center panel.
	 */
	public CloseAction(SiteManagerDialog dialog) {
		super(	StringUtil.tran("Close"), 
				null, 
				StringUtil.tran("Close the bookmark manager"),
				new Integer(KeyEvent.VK_E),
				"close");
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.close();
	}
}
