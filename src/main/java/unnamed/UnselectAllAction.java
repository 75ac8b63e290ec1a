/*
 * Menu action that calls the static MainFrame.unselectAll on each event, the counterpart of
 * SelectAllAction.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class UnselectAllAction extends NamedAction
{
	public final MainFrame frame;

	public UnselectAllAction(MainFrame frame)
	{
		super(StringUtil.tran("Unselect All"), null, null, null, "unselect_all");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.unselectAll();
	}
}
