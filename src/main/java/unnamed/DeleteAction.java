/*
 * Delete action in two forms chosen at construction: queueMode picks the last constructor string,
 * queue_delete_file or delete_file, and is forwarded to deleteFiles; enablement is left to the
 * tab's canDelete.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class DeleteAction extends NamedAction
{
	public boolean queueMode = false;
	private final BrowserTab browserTab;
	
	public DeleteAction(BrowserTab browserTab, boolean queueMode)
	{
		super(StringUtil.tran("Delete"), null, StringUtil.tran("Permanently delete the selected file"),
			null, queueMode ? "queue_delete_file" : "delete_file");
		
		this.browserTab = browserTab;
		this.queueMode = queueMode;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.deleteFiles(queueMode);
	}
	
	public final boolean isEnabled()
	{
		return browserTab.canDelete();
	}
}
