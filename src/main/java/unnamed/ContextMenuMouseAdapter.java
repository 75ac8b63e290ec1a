/*
 * Shows the tab's context menu at the mouse position for a popup trigger, checked on both press
 * and release because platforms differ in which of the two reports it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ContextMenuMouseAdapter
	extends MouseAdapter
{
	private final BrowserTab browserTab;
	
	public ContextMenuMouseAdapter(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void mousePressed(MouseEvent e)
	{
		showPopup(e);
	}
	
	public final void mouseReleased(MouseEvent e)
	{
		showPopup(e);
	}
	
	private void showPopup(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			// Same preparation order as the connection button's adapter: selection, active site,
			// table focus, then menu state.
			browserTab.prepareSelection();
			AppContext.getInstance().setSelectedSite(browserTab);
			browserTab.fileTable.requestFocus();
			
			browserTab.refreshMenuState();
			
			browserTab.contextMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
