/*
 * Menu entry for a saved site profile: the label is the profile name, or "<Empty Name>" when it is
 * null or empty, and the description is the host alone for anonymous profiles, user@host
 * otherwise.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class ConnectSiteAction
	extends NamedAction
{
	public SiteProfile connection = null;
	
	public ConnectSiteAction(BrowserTab browserTab, SiteProfile connection)
	{
		super((connection.getName() == null || connection.getName().equals(""))?"<Empty Name>":connection.getName(),
			null, (connection.anonymous)?connection.getHost():(connection.getUser()+"@"+connection.getHost()),
			null, "connect" + ((connection.getName() == null || connection.getName().equals(""))?"<Empty Name>":connection.getName()));
		
		this.connection = connection;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		// Connects in the active directory tab; with none, a site is opened and the lookup
		// repeated, returning quietly if it is still null, while an existing tab has its session
		// reset first.
		RemoteTab browserTab = AppContext.getInstance().getActiveDirectory();
		if (browserTab==null)
		{
			ErrorReporter reporter = AppContext.getInstance().selectedSite;
			AppContext.getInstance().mainPanel.openSite(true, reporter != null && reporter.isPrimary(), null, null, false);
			
			if ((browserTab=AppContext.getInstance().getActiveDirectory())==null)
			{
				return;
			}
		}
		else
			browserTab.resetSession();
		
		browserTab.connectTo(FileEntry.forSite(connection, connection.remotePath), false);
	}
}
