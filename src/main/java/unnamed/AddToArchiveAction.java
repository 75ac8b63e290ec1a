/*
 * Action that holds one entry and passes it to the tab's addToArchive when fired; the label does
 * not read the entry, so the constructor accepts a null entry without failing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class AddToArchiveAction
	extends NamedAction
{
	public FileEntry3 entry = null;
	private final BrowserTab browserTab;
	
	public AddToArchiveAction(BrowserTab browserTab, FileEntry3 entry)
	{
		super(StringUtil.tran("Add To Archive")+"...", AppContext.archiveIcon, null, null, "add_to_what_archive");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.addToArchive(entry);
	}
}
