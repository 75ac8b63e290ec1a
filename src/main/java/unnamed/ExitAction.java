/*
 * Menu action that calls exit on the stored frame, the same call MainWindowListener makes when the
 * window is closing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ExitAction extends NamedAction
{
	public final MainFrame frame;

	public ExitAction(MainFrame frame)
	{
		super(StringUtil.tran("Exit"), null, null, null, "exit");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		this.frame.exit();
	}
}
