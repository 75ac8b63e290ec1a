/*
 * Toggle action that shows or hides the frame's memory monitor to match the checked state of the
 * JCheckBoxMenuItem that fired it; other event sources cause a ClassCastException.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

import resources.bundle.StringUtil;

public final class MemoryMonitorAction extends NamedAction
{
	public final MainFrame frame;

	public MemoryMonitorAction(MainFrame frame)
	{
		super(StringUtil.tran("Memory"), null, null, null, "memory_monitor");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		this.frame.setMemoryMonitorVisible(((JCheckBoxMenuItem) event.getSource()).isSelected());
	}
}
