/*
 * Opens the entry given at construction through the tab's open, not the current table selection,
 * so a menu built for one entry keeps targeting it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class OpenAction
	extends NamedAction
{
	public FileEntry3 entry;
	private final BrowserTab browserTab;
	
	public OpenAction(BrowserTab browserTab, FileEntry3 entry)
	{
		super(StringUtil.tran("Open"), null, null, null, "open");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.open(entry);
	}
}
