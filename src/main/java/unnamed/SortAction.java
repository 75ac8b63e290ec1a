/*
 * Generic menu action whose label, flag and value come from the caller; firing it passes flag and
 * value to the tab's dispatch, and any selected row, row 0 included, enables it.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class SortAction extends NamedAction
{
	private boolean flag = false;
	private int value = 0;
	private final BrowserTab browserTab;
	
	public SortAction(BrowserTab browserTab, String label, boolean flag, int value)
	{
		super(label, null, null, null, null);
		
		this.browserTab = browserTab;
		this.flag = flag;
		this.value = value;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.dispatch(flag, value);
	}
	
	public final boolean isEnabled()
	{
		if (browserTab.fileTable!=null && browserTab.fileTable.getSelectedRow()>=0)
			return true;
		return false;
	}
}
