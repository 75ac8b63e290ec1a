/*
 * Menu action that calls the static MainFrame.launchFtpServer on each event; it uses the shared
 * AppContext.serverLogoIcon and two translated strings.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class FtpServerAction extends NamedAction
{
	public final MainFrame frame;

	public FtpServerAction(MainFrame frame)
	{
		super(StringUtil.tran("DalriNex Server"), AppContext.serverLogoIcon, StringUtil.tran("Launch DalriNex Server"), null, "new_ftp_server");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.launchFtpServer();
	}
}
