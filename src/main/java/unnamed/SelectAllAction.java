/*
 * Menu action that calls the static MainFrame.selectAll on each event, the counterpart of
 * UnselectAllAction.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SelectAllAction extends NamedAction
{
	public final MainFrame frame;

	public SelectAllAction(MainFrame frame)
	{
		super(StringUtil.tran("Select All"), null, null, null, "select_all");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.selectAll();
	}
}
