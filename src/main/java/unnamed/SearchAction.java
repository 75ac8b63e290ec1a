/*
 * Menu action with the search icon and a translated "Search..." label that calls the tab's
 * showSearch when fired.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SearchAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public SearchAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Search") + "...", AppContext.searchIcon, null,
			null, "search");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.showSearch();
	}
}
