/*
 * Menu action labelled for managing CloudFront distributions that calls the tab's
 * listDistributions when fired; it adds no enablement rule.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ListDistributionsAction extends NamedAction
{
	private final BrowserTab browserTab;
	
	public ListDistributionsAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Manage CloudFront Distributions") + "...", null, null, null, "list_distribution");
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.listDistributions();
	}
}
