/*
 * Mouse listener that moves keyboard focus to the tab's file table on every click of the component
 * it is attached to.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class FocusTableListener
	extends MouseAdapter
{
	private final BrowserTab browserTab;
	
	public FocusTableListener(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void mouseClicked(MouseEvent e)
	{
		browserTab.fileTable.requestFocus();
	}
}
