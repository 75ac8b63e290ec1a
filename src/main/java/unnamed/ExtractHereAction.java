/*
 * Extracts the stored entry into the tab's current directory, which is read when the action fires
 * rather than at construction, so it follows later directory changes.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ExtractHereAction extends NamedAction
{
	public FileEntry3 entry = null;
	private final BrowserTab browserTab;
	
	public ExtractHereAction(BrowserTab browserTab, FileEntry3 entry)
	{
		super(StringUtil.tran("Extract Here"), null, null, null, "extract_here");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.extract(this.entry, browserTab.getCurrentDirectory());
	}
}
