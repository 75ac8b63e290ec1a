/*
 * Menu action that calls the static MainFrame.diskReport on each event, labelled with a translated
 * string and no icon.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class DiskReportAction extends NamedAction
{
	public final MainFrame frame;

	public DiskReportAction(MainFrame frame)
	{
		super(StringUtil.tran("Disk Report"), null, null, null, "disk_report");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.diskReport();
	}
}
