/*
 * Menu action that calls the static MainFrame.importBookmarks on each event; unlike the export and
 * commit actions it is built without AppContext.proIcon.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ImportBookmarksAction extends NamedAction
{
	public final MainFrame frame;

	public ImportBookmarksAction(MainFrame frame)
	{
		super(StringUtil.tran("Import") + "...", null, StringUtil.tran("Import the bookmarks"), new Integer(73), "bookmarks_import");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.importBookmarks();
	}
}
