/*
 * Toggle action that passes the firing JCheckBoxMenuItem's checked state to the static
 * MainFrame.setQueuePanelLeft, while the bottom counterpart calls an instance method on the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

import resources.bundle.StringUtil;

public final class QueuePanelLeftAction extends NamedAction
{
	public final MainFrame frame;

	public QueuePanelLeftAction(MainFrame frame)
	{
		super(StringUtil.tran("Left"), null, null, null, "queue_panel_left");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.setQueuePanelLeft(((JCheckBoxMenuItem) event.getSource()).isSelected());
	}
}
