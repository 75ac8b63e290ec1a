/*
 * Plain ActionListener, not a NamedAction, so it has no label or icon; each event calls the tab's
 * refresh.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class RefreshAction implements ActionListener
{
	private final BrowserTab browserTab;
	
	public RefreshAction(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.refresh();
	}
}
