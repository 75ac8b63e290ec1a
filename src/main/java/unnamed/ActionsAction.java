/*
 * Action carrying the translated "Actions" label, icon and description; its actionPerformed has an
 * empty body, so firing it runs no code.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ActionsAction extends NamedAction
{
	public ActionsAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Actions"), AppContext.actionsIcon, StringUtil.tran("Perform actions with the " +
			"selected item"), null, "actions");
	}
	
	public final void actionPerformed(ActionEvent e)
	{
	}
}
