/*
 * Menu action with a translated label and description that calls the tab's openShellConsole when
 * fired; enablement is inherited.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class NewShellConsoleAction
	extends NamedAction
{
	private final BrowserTab browserTab;
	
	public NewShellConsoleAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("New Shell Console"), null,
			StringUtil.tran("Open a new shell console window"), null, "shell");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.openShellConsole();
	}
}
