/*
 * Menu action that calls the static MainFrame.transferLogs on each event; the label is translated
 * and then given an ellipsis.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class TransferLogsAction extends NamedAction
{
	public final MainFrame frame;

	public TransferLogsAction(MainFrame frame)
	{
		super(StringUtil.tran("Transfer Logs") + "...", null, null, null, "reports_manager");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.transferLogs();
	}
}
