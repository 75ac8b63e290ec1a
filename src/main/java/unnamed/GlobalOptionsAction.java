/*
 * Menu action that calls globalOptions on the stored frame instance, so the frame passed in must
 * not be null when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class GlobalOptionsAction extends NamedAction
{
	public final MainFrame frame;

	public GlobalOptionsAction(MainFrame frame)
	{
		super(StringUtil.tran("Global Options") + "...", null, StringUtil.tran("Change global options"), new Integer(79), "global_options");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		this.frame.globalOptions();
	}
}
