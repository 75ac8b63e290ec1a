/*
 * Menu action that calls MainFrame.checkForUpdate with true on each event; unlike most of its
 * siblings it keeps no frame reference.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CheckForUpdateAction extends NamedAction
{

	public CheckForUpdateAction(MainFrame frame)
	{
		super(StringUtil.tran("Check for Update"), null, StringUtil.tran("Check for CrossFTPs update"), null, "update");
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.checkForUpdate(true);
	}
}
