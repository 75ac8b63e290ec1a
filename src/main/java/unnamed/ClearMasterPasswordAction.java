/*
 * Menu action that calls the static MainFrame.clearMasterPassword on each event; the label is
 * translated and then given a trailing ellipsis.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ClearMasterPasswordAction extends NamedAction
{
	public final MainFrame frame;

	public ClearMasterPasswordAction(MainFrame frame)
	{
		super(StringUtil.tran("Clear Master Password") + "...", null, null, null, "clear_master_password");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.clearMasterPassword();
	}
}
