/*
 * Menu action that calls the static MainFrame.newWindow on each event; it is built with a
 * translated label and a second translated string.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class NewWindowAction extends NamedAction
{
	public final MainFrame frame;

	public NewWindowAction(MainFrame frame)
	{
		super(StringUtil.tran("New Window"), null, StringUtil.tran("Open a new DalriNex client Window"), null, "new_session");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.newWindow();
	}
}
