/*
 * Menu action that calls the static MainFrame.extraAllowedHostnames on each event; it carries only
 * a translated label, with no icon or second string.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ExtraHostnamesAction extends NamedAction
{
	public final MainFrame frame;

	public ExtraHostnamesAction(MainFrame frame)
	{
		super(StringUtil.tran("Extra Allowed Hostnames"), null, null, null, "extra_allowed_hostnames");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.extraAllowedHostnames();
	}
}
