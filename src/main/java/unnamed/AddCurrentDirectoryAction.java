/*
 * Menu action labelled as adding the current directory to the bookmarks; firing it calls the
 * owning tab's addBookmark, and it keeps the inherited enablement rule.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class AddCurrentDirectoryAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public AddCurrentDirectoryAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Add Current Directory"), null, StringUtil.tran("Add current directory into the bookmark"),
			null, "bookmark_new_item");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.addBookmark();
	}
}
