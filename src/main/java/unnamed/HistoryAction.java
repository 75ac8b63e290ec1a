package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * History button action; its menu comes from HistoryMenuMouseAdapter, so firing it does nothing.
 */
public final class HistoryAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public HistoryAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("History"), AppContext.HISTORY_ICON, StringUtil.tran("History"), null, "history");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
	}
	
	/**
	 * Enabled when a file is selected or the tab is connected.
	 */
	public final boolean isEnabled()
	{
		return browserTab.getSelectedFile()!=null || browserTab.isConnected();
	}
}
