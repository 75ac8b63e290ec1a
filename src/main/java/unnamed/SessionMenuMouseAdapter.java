/*
 * Shows the tab's session popup below the session button on a left-button press, only while the
 * tab is not connected; releases are ignored and the menu is refreshed before each showing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class SessionMenuMouseAdapter extends MouseAdapter
{
	private final BrowserTab browserTab;
	
	public SessionMenuMouseAdapter(BrowserTab browserTab)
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
		if (e.getButton()==MouseEvent.BUTTON1 && !browserTab.isConnected())
		{
			browserTab.refreshSessionMenu();
			
			browserTab.sessionMenu.show(e.getComponent(), 0, browserTab.sessionButton.getHeight());
		}
	}
}
