/*
 * Menu action labelled "Choose Program..." with no icon or description; firing it delegates to the
 * tab's chooseProgram, and it keeps the inherited enablement.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ChooseProgramAction
	extends NamedAction
{
	private final BrowserTab browserTab;
	
	public ChooseProgramAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Choose Program")+"...", null, null, null, "choose_program");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.chooseProgram();
	}
}
