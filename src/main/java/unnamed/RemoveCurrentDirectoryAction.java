/*
 * Counterpart of AddCurrentDirectoryAction: calls the tab's removeBookmark when fired, with no
 * icon and the inherited enablement rule.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class RemoveCurrentDirectoryAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public RemoveCurrentDirectoryAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Remove Current Directory"), null, StringUtil.tran("Remove current directory " +
			"from the bookmark"), null, "bookmark_remove_item");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.removeBookmark();
	}
}
