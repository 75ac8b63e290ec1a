/*
 * Menu action that calls the static MainFrame.exportBookmarks on each event; it is built with
 * AppContext.proIcon, two translated strings and an Integer value.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ExportBookmarksAction extends NamedAction
{
	public final MainFrame frame;

	public ExportBookmarksAction(MainFrame frame)
	{
		super(StringUtil.tran("Export") + "...", AppContext.proIcon, StringUtil.tran("Export the bookmarks"), new Integer(69), "bookmarks_export");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.exportBookmarks();
	}
}
