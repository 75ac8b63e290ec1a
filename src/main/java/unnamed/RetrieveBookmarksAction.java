/*
 * Menu action that calls the static MainFrame.retrieveBookmarks on each event; like commit and
 * export it is built with AppContext.proIcon.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class RetrieveBookmarksAction extends NamedAction
{
	public final MainFrame frame;

	public RetrieveBookmarksAction(MainFrame frame)
	{
		super(StringUtil.tran("Retrieve") + "...", AppContext.proIcon, StringUtil.tran("Retrieve the bookmarks"), null, "bookmarks_retrieve");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.retrieveBookmarks();
	}
}
