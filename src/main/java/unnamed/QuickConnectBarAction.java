/*
 * Toggle action that sets the frame's quick connect bar visibility from the checked state of the
 * JCheckBoxMenuItem that fired it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

import resources.bundle.StringUtil;

public final class QuickConnectBarAction extends NamedAction
{
	public final MainFrame frame;

	public QuickConnectBarAction(MainFrame frame)
	{
		super(StringUtil.tran("Quick Connect"), null, StringUtil.tran("View Quick Connect Toolbar"), null, "view_quick_connect_bar");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		// Because the source is cast, this action must only be attached to check box menu items.
		this.frame.setQuickConnectBarVisible(((JCheckBoxMenuItem) event.getSource()).isSelected());
	}
}
