package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * New tab action: opens a remote tab on the same side, ready to connect.
 */
public final class NewTabAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public NewTabAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("New Tab"), AppContext.newTabIcon, StringUtil.tran("New Tab"), null, "new_tab_popup");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.newTab();
	}
}
