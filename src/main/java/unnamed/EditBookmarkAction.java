/*
 * Bookmark menu action labelled "Edit" with no icon or description; firing it calls the tab's
 * editBookmark, and enablement is inherited.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class EditBookmarkAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public EditBookmarkAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Edit"), null, null, null, "bookmark_edit");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.editBookmark();
	}
}
