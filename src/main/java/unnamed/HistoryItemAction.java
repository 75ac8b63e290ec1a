/*
 * One history menu entry: the entry's URL from getUrl(false, false) is the label, and firing it
 * changes the tab's directory to that URL.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class HistoryItemAction
	extends NamedAction
{
	private FileEntry3 entry;
	private final BrowserTab browserTab;
	
	public HistoryItemAction(BrowserTab browserTab, FileEntry3 entry)
	{
		super(entry.getUrl(false, false), null, null, null, "history_item");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		// The URL is read again on each use.
		browserTab.changeDirectory(entry.getUrl(false, false));
	}
}
