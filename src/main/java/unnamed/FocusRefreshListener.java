package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Makes the tab the active one each time focus is gained; losing focus does nothing.
 */
public final class FocusRefreshListener extends FocusAdapter
{
	private final BrowserTab browserTab;
	
	public FocusRefreshListener(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void focusLost(FocusEvent e)
	{
	}
	
	public final void focusGained(FocusEvent e)
	{
		browserTab.activate();
	}
}
