/*
 * Menu action with the clear-history icon that calls the tab's clearHistory when fired; it adds no
 * enablement rule, so the inherited isEnabled applies.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ClearHistoryAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public ClearHistoryAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Clear All History"), AppContext.CLEAR_HISTORY_ICON, null, null, "clear_all_history");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.clearHistory();
	}
}
