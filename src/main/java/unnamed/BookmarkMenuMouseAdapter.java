/*
 * Opens the tab's bookmark popup under the bookmark button on a left-button press, but only when
 * the tab has a current directory; releases are ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class BookmarkMenuMouseAdapter extends MouseAdapter
{
	private final BrowserTab browserTab;
	
	public BookmarkMenuMouseAdapter(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void mousePressed(MouseEvent e)
	{
		showPopup(e);
	}
	
	public final void mouseReleased(MouseEvent e)
	{
	}
	
	private void showPopup(MouseEvent e)
	{
		if (e.getButton()==MouseEvent.BUTTON1 && browserTab.getCurrentDirectory()!=null)
		{
			// Selection, active site and table focus are set first, and the menu is refreshed
			// right before show, so its items reflect the tab at press time.
			browserTab.prepareSelection();
			AppContext.getInstance().setSelectedSite(browserTab);
			browserTab.fileTable.requestFocus();
			browserTab.refreshBookmarkMenu();
			
			// The y offset equals the source component's height, so the popup's top edge sits at
			// that component's bottom edge.
			browserTab.bookmarkMenu.show(e.getComponent(), 0, browserTab.bookmarkButton.getHeight());
		}
	}
}
