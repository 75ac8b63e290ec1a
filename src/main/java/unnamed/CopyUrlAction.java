package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Copies the selected file's URL using mode 1 of copyUrl, or the current bookmark's URL, to the
 * clipboard. There is one constructor per owner; only the owner field of the constructor used is
 * set.
 */
public final class CopyUrlAction
	extends NamedAction
{
	private BrowserTab browserTab;
	
	/**
	 * Panel whose copyUrl() this action calls.
	 */
	public BookmarkPanel bookmarkPanel;
	
	public CopyUrlAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Copy URL"), null, StringUtil.tran("Copy the file URL to the clipboard"),
			null, "copy_url_to_clipboard");
		
		this.browserTab = browserTab;
	}
	
	/**
	 * Action event to copy the current bookmark's URL to the clipboard
	 */
	public CopyUrlAction(BookmarkPanel bookmarkPanel)
	{
		// 89 is the mnemonic key code for Y; the last argument is the action's id.
		super(StringUtil.tran("Copy URL"), null, StringUtil.tran("Copy the bookmark URL to the clipboard"), new Integer(89), "bookmark_copy_url_to_clipboard");
		this.bookmarkPanel = bookmarkPanel;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		if (browserTab != null)
			browserTab.copyUrl(1);
		else if (bookmarkPanel != null)
			this.bookmarkPanel.copyUrl();
	}
	
	/**
	 * On a tab, any selected row counts, including row 0, unlike the web URL and preview actions.
	 */
	public final boolean isEnabled()
	{
		if (browserTab == null)
			return super.isEnabled();
		if (browserTab.fileTable!=null && browserTab.fileTable.getSelectedRow()>=0)
			return true;
		return false;
	}
}
