/*
 * Reports a finished SSL/TLS handshake: the JSSE calls handshakeCompleted on the registered
 * listener, which writes debug lines to the stored session when one is set and logs to the class
 * log on every call.
 */
package unnamed;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SslHandshakeListener implements HandshakeCompletedListener {

	public static Log log = LogFactory.getLog(SslHandshakeListener.class);

//	session
	public MessageSink session = null;

//	site profile
	public SiteProfile profile = null;

//	constructor stores the session and profile
	public SslHandshakeListener(MessageSink session, SiteProfile profile) {
		this.session = session;
		this.profile = profile;
	}

//	callback which reports the negotiated protocol and cipher
	public void handshakeCompleted(HandshakeCompletedEvent hanshakeCompletedEvent) {
		if (session != null) {
			if (profile != null) {
				// Protocol codes 2 and 3 report SSL, code 4 reports TLS; any other code or a null
				// profile skips this line, but the cipher is still reported.
				if (profile.protocol == 2 || profile.protocol == 3) {
					session.debug("SSL negotiation successful.");
				} else if (profile.protocol == 4) {
					session.debug("TSL negotiation successful.");
				}
			}
			session.debug("Encrypting session using cipher " + hanshakeCompletedEvent.getCipherSuite());
		}

		log.debug("Hand shaked");
	}
} // SslHandshakeListener
