/*
 * Move action with the move icon that forwards its queueMode flag to the tab's moveTo; unlike
 * DeleteAction, the flag leaves the label and last argument unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class MoveToAction extends NamedAction
{
	public boolean queueMode = false;
	private final BrowserTab browserTab;
	
	public MoveToAction(BrowserTab browserTab, boolean queueMode)
	{
		super(StringUtil.tran("Move to") + "...", AppContext.MOVE_ICON,
			null, null, "move_to");
		
		this.browserTab = browserTab;
		this.queueMode = queueMode;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.moveTo(queueMode);
	}
}
