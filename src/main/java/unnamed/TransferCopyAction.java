/*
 * Action with the transfer icon that calls the tab's transferCopy when fired; it shares the
 * canTransfer enablement rule with the queue and open-with actions.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class TransferCopyAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public TransferCopyAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("TransferCopy"), AppContext.transferIcon, StringUtil.tran("TransferCopy the selected files"),
			null, "transfer");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.transferCopy();
	}
	
	public final boolean isEnabled()
	{
		return browserTab.canTransfer();
	}
}
