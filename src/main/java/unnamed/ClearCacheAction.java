/*
 * Menu action that calls the static MainFrame.clearCache on each event, with a translated label
 * followed by an ellipsis.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ClearCacheAction extends NamedAction
{
	public final MainFrame frame;

	public ClearCacheAction(MainFrame frame)
	{
		super(StringUtil.tran("Clear Cached Data") + "...", null, null, null, "clear_cache");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.clearCache();
	}
}
