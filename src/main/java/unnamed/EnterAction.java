/*
 * Action that calls the tab's onEnter when fired, with the fixed label "Enter" and no icon or
 * description.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class EnterAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public EnterAction(BrowserTab browserTab)
	{
		super("Enter", null, null, null, "enter_pressed");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.onEnter();
	}
}
