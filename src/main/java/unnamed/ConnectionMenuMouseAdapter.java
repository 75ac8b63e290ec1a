/*
 * Shows the tab's context menu below the connection button on a left-button press, after making
 * the tab the selected site, focusing the table and refreshing menu state.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ConnectionMenuMouseAdapter extends MouseAdapter
{
	private final BrowserTab browserTab;
	
	public ConnectionMenuMouseAdapter(BrowserTab browserTab)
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
		if (e.getButton()==MouseEvent.BUTTON1)
		{
			browserTab.prepareSelection();
			AppContext.getInstance().setSelectedSite(browserTab);
			browserTab.fileTable.requestFocus();
			
			// Menu state is refreshed after the selection is prepared and before the menu appears.
			browserTab.refreshMenuState();
			
			browserTab.contextMenu.show(e.getComponent(), 0, browserTab.connectionButton.getHeight());
		}
	}
}
