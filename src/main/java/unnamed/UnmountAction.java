/*
 * Passes the entry given at construction to the tab's unmount; the action has no icon or
 * description and a null last constructor argument.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class UnmountAction extends NamedAction
{
	private FileEntry entry = null;
	private final BrowserTab browserTab;
	
	public UnmountAction(BrowserTab browserTab, FileEntry entry)
	{
		super(StringUtil.tran("Unmount"), null, null, null, null);
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.unmount(entry);
	}
}
