/*
 * Menu action that calls the static MainFrame.commitBookmarks on each event; it is built with the
 * shared AppContext.proIcon and two translated strings.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CommitBookmarksAction extends NamedAction
{
	public final MainFrame frame;

	public CommitBookmarksAction(MainFrame frame)
	{
		super(StringUtil.tran("Commit") + "...", AppContext.proIcon, StringUtil.tran("Commit the bookmarks"), null, "bookmarks_commit");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.commitBookmarks();
	}
}
