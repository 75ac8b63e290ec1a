/*
 * Toggle action that passes the firing JCheckBoxMenuItem's checked state to the static
 * MainFrame.setQueuePanelVisible, rather than to a method on the stored frame.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

import resources.bundle.StringUtil;

public final class QueuePanelAction extends NamedAction
{
	public final MainFrame frame;

	public QueuePanelAction(MainFrame frame)
	{
		super(StringUtil.tran("Queue"), null, null, null, "view_queue_panel");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.setQueuePanelVisible(((JCheckBoxMenuItem) event.getSource()).isSelected());
	}
}
