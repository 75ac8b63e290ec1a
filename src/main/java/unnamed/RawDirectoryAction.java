/*
 * Menu action that casts AppContext's selected site to BrowserTab and calls showRawDirectory on
 * it; a null or non-BrowserTab site makes it throw.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class RawDirectoryAction extends NamedAction
{
	public RawDirectoryAction(MainFrame frame)
	{
		super(StringUtil.tran("Show_Raw_Directory"), null, null, null, "raw_directory");
	}

	public final void actionPerformed(ActionEvent event)
	{
		BrowserTab tab;
		tab = (BrowserTab) AppContext.getInstance().selectedSite;
		tab.showRawDirectory();
	}
}
