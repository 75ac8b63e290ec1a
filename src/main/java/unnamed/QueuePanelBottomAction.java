/*
 * Toggle action that passes the firing JCheckBoxMenuItem's checked state to setQueuePanelBottom on
 * the stored frame; an event from any other source type throws ClassCastException.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

import resources.bundle.StringUtil;

public final class QueuePanelBottomAction extends NamedAction
{
	public final MainFrame frame;

	public QueuePanelBottomAction(MainFrame frame)
	{
		super(StringUtil.tran("Bottom"), null, null, null, "queue_panel_bottom");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		this.frame.setQueuePanelBottom(((JCheckBoxMenuItem) event.getSource()).isSelected());
	}
}
