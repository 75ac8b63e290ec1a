/*
 * Menu action that calls the static MainFrame.filters on each event; the label is translated, then
 * given an ellipsis.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class FiltersAction extends NamedAction
{
	public final MainFrame frame;

	public FiltersAction(MainFrame frame)
	{
		super(StringUtil.tran("Filters") + "...", null, StringUtil.tran("Modify Filters"), null, "filters");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.filters();
	}
}
