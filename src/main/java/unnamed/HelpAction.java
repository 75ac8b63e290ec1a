/*
 * Action behind the site manager's help button; each activation calls the dialog's showHelp, which
 * opens the manual section for the visible tab.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

public final class HelpAction extends NamedAction {
	public final SiteManagerDialog dialog;

	public HelpAction(SiteManagerDialog dialog) {
		super(	StringUtil.tran("help"), 
				null,
				null,
				new Integer(KeyEvent.VK_H),  
				"bookmark_help");
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.showHelp();
	}

}
