/*
 * Action with the queue icon that calls the tab's queue when fired; it is enabled by the tab's
 * canTransfer, like the transfer and queue-to actions.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class QueueAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public QueueAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Queue"), AppContext.QUEUE_ICON, StringUtil.tran("EnQueue the selected files"),
			null, "queue");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.queue();
	}
	
	public final boolean isEnabled()
	{
		return browserTab.canTransfer();
	}
}
