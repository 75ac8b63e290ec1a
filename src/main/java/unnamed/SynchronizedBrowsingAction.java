/*
 * Toggles synchronized browsing on the tab; like BookmarkAction and the tab's HistoryAction, it is
 * enabled while the tab has a current directory or is connected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SynchronizedBrowsingAction
	extends NamedAction
{
	private final BrowserTab browserTab;
	
	public SynchronizedBrowsingAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Synchronized Browsing"), null,
			StringUtil.tran("Synchronized Browsing"), null, "synchronized_browsing");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.toggleSynchronizedBrowsing();
	}
	
	public final boolean isEnabled()
	{
		return browserTab.getCurrentDirectory()!=null || browserTab.isConnected();
	}
}
