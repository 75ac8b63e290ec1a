/*
 * Queues a transfer toward one destination entry: its name is the label and its path the
 * description.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class QueueToAction extends NamedAction
{
	private FileEntry3 entry = null;
	private final BrowserTab browserTab;
	
	public QueueToAction(BrowserTab browserTab, FileEntry3 entry)
	{
		// A local entry gets the generic folder icon and a remote one the local file view's icon
		// for that entry; the entry must be non-null.
		super(entry.getName(), !entry.remote ?
			AppContext.getInstance().getLocalFileView().getFolderIcon() : AppContext.getInstance().getLocalFileView().getIcon(entry), entry.getPath(), null, "queue_to");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.queueTo(entry);
	}
	
	public final boolean isEnabled()
	{
		return browserTab.canTransfer();
	}
}
