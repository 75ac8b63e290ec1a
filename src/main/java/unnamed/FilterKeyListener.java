/*
 * Re-filters the table on each key release in the search field, switching the field icon to the
 * clear icon once the text is non-empty.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class FilterKeyListener extends KeyAdapter
{
	private final BrowserTab browserTab;
	
	public FilterKeyListener(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void keyReleased(KeyEvent e)
	{
		int code = e.getKeyCode();
		
		// Escape clears the filter and returns focus to the table.
		if (code==KeyEvent.VK_ESCAPE)
		{
			browserTab.clearFilter();
			browserTab.fileTable.requestFocus();
			
			return;
		}
		
		// An empty field keeps whatever icon it has; ClearSearchListener is what restores the
		// search icon.
		if (browserTab.searchField.getText().length()>0)
			browserTab.searchField.setIcon(AppContext.CLEAR_ICON);
		
		browserTab.filterEntries(browserTab.searchField.getText());
		browserTab.applyFilter();
	}
}
