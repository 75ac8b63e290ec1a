/*
 * Toggle action that shows or hides the frame's command line bar to match the checked state of the
 * menu item that fired it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

import resources.bundle.StringUtil;

public final class CommandLineBarAction extends NamedAction
{
	public final MainFrame frame;

	public CommandLineBarAction(MainFrame frame)
	{
		super(StringUtil.tran("Command Line"), null, StringUtil.tran("View Command Line ToolBar"), null, "view_toolbar_input");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		// The event source must be a JCheckBoxMenuItem; any other source throws ClassCastException
		// here.
		this.frame.setCommandLineVisible(((JCheckBoxMenuItem) event.getSource()).isSelected());
	}
}
