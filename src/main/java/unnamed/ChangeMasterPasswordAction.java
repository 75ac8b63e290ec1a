/*
 * Menu action that calls the static MainFrame.changeMasterPassword on each event; its translated
 * label gets a trailing ellipsis and no second string is passed.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ChangeMasterPasswordAction extends NamedAction
{
	public final MainFrame frame;

	public ChangeMasterPasswordAction(MainFrame frame)
	{
		super(StringUtil.tran("Change Master Password") + "...", null, null, null, "change_master_password");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.changeMasterPassword();
	}
}
