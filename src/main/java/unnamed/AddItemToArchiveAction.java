/*
 * Action bound to one archive entry: the label puts the entry's name in quotes after the
 * translated "Add to", and firing it passes that same entry to the tab's addItemToArchive.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class AddItemToArchiveAction
	extends NamedAction
{
	public FileEntry3 entry = null;
	private final BrowserTab browserTab;
	
	public AddItemToArchiveAction(BrowserTab browserTab, FileEntry3 entry)
	{
		// The entry must be non-null here, because getName is called on it while building the
		// label.
		super(StringUtil.tran("Add to")+" \""+entry.getName()+"\"", AppContext.archiveIcon, null, null,
			"add_to_archive");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.addItemToArchive(entry);
	}
}
