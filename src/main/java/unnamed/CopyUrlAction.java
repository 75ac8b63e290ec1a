package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Copies the selected file's URL using mode 1 of copyUrl.
 */
public final class CopyUrlAction
	extends NamedAction
{
	private final BrowserTab browserTab;
	
	public CopyUrlAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Copy URL"), null, StringUtil.tran("Copy the file URL to the clipboard"),
			null, "copy_url_to_clipboard");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.copyUrl(1);
	}
	
	/**
	 * Any selected row counts, including row 0, unlike the web URL and preview actions.
	 */
	public final boolean isEnabled()
	{
		if (browserTab.fileTable!=null && browserTab.fileTable.getSelectedRow()>=0)
			return true;
		return false;
	}
}
