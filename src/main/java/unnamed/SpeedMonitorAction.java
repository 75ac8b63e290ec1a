/*
 * Toggle action that shows or hides the frame's speed monitor to match the checked state of the
 * JCheckBoxMenuItem that fired it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

import resources.bundle.StringUtil;

public final class SpeedMonitorAction extends NamedAction
{
	public final MainFrame frame;

	public SpeedMonitorAction(MainFrame frame)
	{
		super(StringUtil.tran("Speed"), null, null, null, "speed_monitor");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		this.frame.setSpeedMonitorVisible(((JCheckBoxMenuItem) event.getSource()).isSelected());
	}
}
