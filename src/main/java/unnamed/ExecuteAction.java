/*
 * Menu action, labelled and described through StringUtil.tran, that calls the tab's execute when
 * fired; it adds no enablement rule of its own.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ExecuteAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public ExecuteAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Execute"), null, StringUtil.tran("Execute the selected file"), null, "execute");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.execute();
	}
}
