/*
 * Menu action that forwards each event to the static MainFrame.addBatchDownload; its label is
 * translated first and only then given a trailing ellipsis.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class BatchDownloadAction extends NamedAction
{
	public final MainFrame frame;

	public BatchDownloadAction(MainFrame frame)
	{
		super(StringUtil.tran("Add Batch Download") + "...", null, StringUtil.tran("Add Batch Download URL to the Queue"), null, "batch_download");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.addBatchDownload();
	}
}
