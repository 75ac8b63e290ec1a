/*
 * Menu action that calls the static MainFrame.clientCertificates on each event; its icon is loaded
 * from "sslkeycert.gif" through ImageLoader.installIcon when the action is built.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

public final class ClientCertificatesAction extends NamedAction
{
	public final MainFrame frame;

	public ClientCertificatesAction(MainFrame frame)
	{
		super(StringUtil.tran("Client_Certificates"), ImageLoader.installIcon("sslkeycert.gif"), null, null, "client_cert_ssl");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.clientCertificates();
	}
}
