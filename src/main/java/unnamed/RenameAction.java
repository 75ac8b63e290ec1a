package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Renames the selected file, or the selected bookmark node. There is one constructor per owner;
 * only the owner field of the constructor used is set.
 */
public final class RenameAction extends NamedAction
{
	private BrowserTab browserTab;
	
	/**
	 * Panel whose renameNode() this action calls.
	 */
	public BookmarkPanel bookmarkPanel;
	
	public RenameAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Rename"), null, StringUtil.tran("Rename_the_selected_file"), null, "rename");
		
		this.browserTab = browserTab;
	}
	
	/**
	 * Action event to handle the bookmarks rename procedure
	 */
	public RenameAction(BookmarkPanel bookmarkPanel)
	{
		// 82 is the mnemonic key code for R; the last argument is the action's id.
		super(StringUtil.tran("Rename"), null, StringUtil.tran("Rename selected node"), new Integer(82), "bookmark_rename_node");
		this.bookmarkPanel = bookmarkPanel;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		if (browserTab != null)
			browserTab.rename();
		else if (bookmarkPanel != null)
			this.bookmarkPanel.renameNode();
	}
	
	/**
	 * On a tab, enablement is left to the tab's canRename.
	 */
	public final boolean isEnabled()
	{
		if (browserTab == null)
			return super.isEnabled();
		return browserTab.canRename();
	}
}
