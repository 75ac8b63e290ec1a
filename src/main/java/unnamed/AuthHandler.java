package unnamed;

import java.io.IOException;
import java.util.Iterator;

import com.jcraft.jsch.JSchException;

/**
 * Once a connection is authenticated, starts the port forwardings its settings hold:
 * PortForwarders in <code>hostSettings</code> (local) and in <code>hostOptions</code> (remote).
 */
public class AuthHandler {
	private MessageRouter router;

	public AuthHandler(MessageRouter router) {
		this.router = router;
	}

	public void handle(ProxySettings settings) throws IOException {
		try {
			// All local forwardings are set up before the remote ones. A JSchException stops the
			// loop, and forwardings already set up stay active.
			for (Iterator i = settings.hostSettings.values().iterator(); i.hasNext();) {
				PortForwarder f = (PortForwarder) i.next();
				router.session.setPortForwardingL(f.bindAddress, f.bindPort, f.remoteHost, f.remotePort);
				// start() runs only once JSch has accepted the forwarding.
				f.start();
			}
			for (Iterator i = settings.hostOptions.values().iterator(); i.hasNext();) {
				PortForwarder f = (PortForwarder) i.next();
				router.session.setPortForwardingR(f.bindAddress, f.bindPort, f.remoteHost, f.remotePort);
				f.start();
			}
		} catch (JSchException e) {
			// Callers handle a single IOException; the message and the JSch cause are kept.
			throw new IOException(e.getMessage(), e);
		}
	}
}
