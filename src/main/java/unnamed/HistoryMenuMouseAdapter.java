/*
 * Shows the history popup below the history button on a left-button press when the tab has a
 * current directory; unlike the bookmark adapter, it does not change selection, focus or active
 * site first.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class HistoryMenuMouseAdapter extends MouseAdapter
{
	private final BrowserTab browserTab;
	
	public HistoryMenuMouseAdapter(BrowserTab browserTab)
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
			browserTab.refreshHistoryMenu();
			
			browserTab.historyMenu.show(e.getComponent(), 0, browserTab.historyButton.getHeight());
		}
	}
}
