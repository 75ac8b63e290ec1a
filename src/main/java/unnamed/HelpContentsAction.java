/*
 * Menu action that calls the static MainFrame.helpContents on each event, labelled with a
 * translated string and no icon.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class HelpContentsAction extends NamedAction
{
	public final MainFrame frame;

	public HelpContentsAction(MainFrame frame)
	{
		super(StringUtil.tran("Help Contents"), null, null, null, "help_contents");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.helpContents();
	}
}
