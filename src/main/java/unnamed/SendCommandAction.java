/*
 * Menu action labelled "Send command..." that calls the tab's sendCommand when fired; it has no
 * icon or description and keeps the inherited enablement.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class SendCommandAction
	extends NamedAction
{
	private final BrowserTab browserTab;
	
	public SendCommandAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Send command") + "...", null, null, null, "queue_send_command");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.sendCommand();
	}
}
