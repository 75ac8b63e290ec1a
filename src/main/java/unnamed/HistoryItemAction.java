package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Jumps to one history entry, using its URL as the label.
 */
public final class HistoryItemAction
	extends NamedAction
{
	private FileEntry entry;
	private final BrowserTab browserTab;
	
	/**
	 * getUrl can throw IOException, so building the item can fail.
	 */
	public HistoryItemAction(BrowserTab browserTab, FileEntry entry) throws IOException
	{
		super(entry.getUrl(), null, null, null, "history_item");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		// The URL is read again on each use; a failure is only logged.
		try
		{
			browserTab.changeDirectory(entry.getUrl());
		}
		catch (IOException ex)
		{
			BrowserTab.LOG.error(ex);
		}
	}
}
