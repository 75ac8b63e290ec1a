package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * History button action of a tab and of the quick connect bar; its menu comes from
 * HistoryMenuMouseAdapter (on the bar, from the bar's mouse listener), so firing it does nothing.
 */
public final class HistoryAction extends NamedAction
{
	private BrowserTab browserTab;
	
	public HistoryAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("History"), AppContext.historyIcon, StringUtil.tran("History"), null, "history");
		
		this.browserTab = browserTab;
	}
	
	/**
	 * The bar argument is not used. The popup is driven by the mouse listener in QuickConnectBar.
	 */
	public HistoryAction(QuickConnectBar theQuickConnectBar)
	{
		super(StringUtil.tran("History"),
			AppContext.historyIcon, null, null, "history");
	}
	
	/**
	 * Intentionally empty. The history popup is shown on mouse press instead.
	 */
	public final void actionPerformed(ActionEvent e)
	{
	}
	
	/**
	 * On a tab: enabled when a file is selected or the tab is connected.
	 */
	public final boolean isEnabled()
	{
		if (browserTab == null)
			return super.isEnabled();
		return browserTab.getCurrentDirectory()!=null || browserTab.isConnected();
	}
}
