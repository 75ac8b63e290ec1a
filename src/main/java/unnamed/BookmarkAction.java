/*
 * Bookmark toolbar action whose actionPerformed body is empty; it only reports enablement, which
 * is true while the tab has a current directory or is connected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class BookmarkAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public BookmarkAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Bookmark"), AppContext.bookmarkIcon, StringUtil.tran("Bookmark"), null,
			"bookmark");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
	}
	
	public final boolean isEnabled()
	{
		return browserTab.getCurrentDirectory()!=null || browserTab.isConnected();
	}
}
