/*
 * One bookmark menu entry: the bookmark string is both label and description, is appended to
 * "bookmark_item" for the last argument, and is passed to changeDirectory when fired.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class BookmarkItemAction extends NamedAction
{
	private String bookmark;
	private final BrowserTab browserTab;
	
	public BookmarkItemAction(BrowserTab browserTab, String bookmark)
	{
		super(bookmark, null, bookmark, null, "bookmark_item" + bookmark);
		
		this.browserTab = browserTab;
		this.bookmark = bookmark;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.changeDirectory(bookmark);
	}
}
