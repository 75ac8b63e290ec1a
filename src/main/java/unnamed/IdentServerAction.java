/*
 * Menu action that forwards each event to the static MainFrame.identServer, with a translated
 * label and no icon.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class IdentServerAction extends NamedAction
{
	public final MainFrame frame;

	public IdentServerAction(MainFrame frame)
	{
		super(StringUtil.tran("Ident Server"), null, null, null, "ident_server");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.identServer();
	}
}
