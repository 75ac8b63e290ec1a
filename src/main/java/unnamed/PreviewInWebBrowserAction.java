/*
 * Calls the tab's previewInWebBrowser when fired.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class PreviewInWebBrowserAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public PreviewInWebBrowserAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Preview in Web Browser"), null, null,
			null, "preview_in_web_browser");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.previewInWebBrowser();
	}
	
	public final boolean isEnabled()
	{
		// Needs a lowest selected row index of at least 1, so no selection (-1) or a selection
		// that includes row 0 disables it.
		if (browserTab.fileTable!=null && browserTab.fileTable.getSelectedRow()>=1)
			return true;
		return false;
	}
}
