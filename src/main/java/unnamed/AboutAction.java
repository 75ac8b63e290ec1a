/*
 * Menu action that, when fired, calls the static MainFrame.about; the constructor passes two
 * translated strings and the name "about" to NamedAction.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class AboutAction extends NamedAction
{
	public final MainFrame frame;

	public AboutAction(MainFrame frame)
	{
		super(StringUtil.tran("About"), null, StringUtil.tran("About_the_DalriNex"), null, "about");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.about();
	}
}
