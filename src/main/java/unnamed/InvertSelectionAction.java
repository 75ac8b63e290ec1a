/*
 * Menu action that calls the static MainFrame.invertSelection on each event; the event and the
 * stored frame are not consulted.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class InvertSelectionAction extends NamedAction
{
	public final MainFrame frame;

	public InvertSelectionAction(MainFrame frame)
	{
		super(StringUtil.tran("Invert Selection"), null, null, null, "invert_selection");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.invertSelection();
	}
}
