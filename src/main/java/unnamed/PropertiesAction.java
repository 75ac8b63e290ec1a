/*
 * Properties action in a direct and a queued form: queueMode chooses the label and last argument,
 * and is passed with 0 to the tab's dispatch.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class PropertiesAction extends NamedAction
{
	private boolean queueMode = false;
	private final BrowserTab browserTab;
	
	public PropertiesAction(BrowserTab browserTab, boolean queueMode)
	{
		super((queueMode ? StringUtil.tran("Change Properties") : StringUtil.tran("Properties")) + "...",
			null, StringUtil.tran("Show the properties of the selected files"), null, queueMode ? "queue_change_properties" : "properties");
		
		this.browserTab = browserTab;
		this.queueMode = queueMode;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.dispatch(queueMode, 0);
	}
	
	/**
	 * Any selection enables it, row 0 included, since the lowest selected index only has to be 0
	 * or more.
	 */
	public final boolean isEnabled()
	{
		if (browserTab.fileTable!=null && browserTab.fileTable.getSelectedRow()>=0)
			return true;
		return false;
	}
}
