/*
 * Menu action passing mode 4 to the tab's copyUrl.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CopyWebUrlAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public CopyWebUrlAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Copy Web URL"), null, null,
			null, "copy_web_url_to_clipboard");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.copyUrl(4);
	}
	
	/**
	 * getSelectedRow gives the lowest selected index, so a selection starting at row 0, or none
	 * (-1), disables it, unlike CopyUrlAction's check of 0 or more.
	 */
	public final boolean isEnabled()
	{
		if (browserTab.fileTable!=null && browserTab.fileTable.getSelectedRow()>=1)
			return true;
		return false;
	}
}
