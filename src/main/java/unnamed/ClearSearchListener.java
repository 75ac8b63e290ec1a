/*
 * Mouse listener for the search field: a click on a non-empty field empties it, re-filters with
 * the empty text and restores the search icon; other mouse events are ignored.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class ClearSearchListener
	implements MouseListener
{
	private final BrowserTab browserTab;
	
	public ClearSearchListener(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void mouseClicked(MouseEvent e)
	{
		if (browserTab.searchField.getText().length()>0)
		{
			browserTab.searchField.setText("");
			// The text is read back after clearing, so filterEntries gets the empty string before
			// applyFilter runs.
			browserTab.filterEntries(browserTab.searchField.getText());
			browserTab.searchField.setIcon(AppContext.searchIcon);
			browserTab.applyFilter();
		}
		else
			browserTab.searchField.setIcon(AppContext.searchIcon);
	}
	
	public final void mousePressed(MouseEvent e)
	{
	}
	
	public final void mouseReleased(MouseEvent e)
	{
	}
	
	public final void mouseEntered(MouseEvent e)
	{
	}
	
	public final void mouseExited(MouseEvent e)
	{
	}
}
