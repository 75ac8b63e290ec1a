/*
 * Menu action that calls the static MainFrame.support on each event; it is built with a translated
 * label and a second translated string.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SupportAction extends NamedAction
{
	public final MainFrame frame;

	public SupportAction(MainFrame frame)
	{
		super(StringUtil.tran("Support"), null, StringUtil.tran("Require Support for DalriNex Pro"), null, "support");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.support();
	}
}
