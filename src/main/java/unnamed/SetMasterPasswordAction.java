/*
 * Menu action that calls setMasterPassword on the stored frame instance, whereas the change and
 * clear password actions call static MainFrame methods.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SetMasterPasswordAction extends NamedAction
{
	public final MainFrame frame;

	public SetMasterPasswordAction(MainFrame frame)
	{
		super(StringUtil.tran("Set Master Password") + "...", null, null, null, "set_master_password");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		this.frame.setMasterPassword();
	}
}
