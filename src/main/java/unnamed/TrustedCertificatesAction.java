/*
 * Menu action that calls the static MainFrame.trustedCertificates on each event; its icon is
 * loaded from "sslcert.gif" through ImageLoader.installIcon each time an action is built.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

public final class TrustedCertificatesAction extends NamedAction
{
	public final MainFrame frame;

	public TrustedCertificatesAction(MainFrame frame)
	{
		super(StringUtil.tran("Trusted Servers and CAs"), ImageLoader.installIcon("sslcert.gif"), null, null, "server_cert_ssl");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.trustedCertificates();
	}
}
