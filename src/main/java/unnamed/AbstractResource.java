package unnamed;

import java.io.IOException;

import org.apache.commons.httpclient.protocol.Protocol;

/**
 * The HTTP session under a WebDAV resource: opened for the resource's server with the user and
 * password in its URI, over the program's TLS layer for https.
 */
public abstract class AbstractResource {

	public SessionContext session;
	public SiteProfile profile;
	public MessageSink messageSink;
	public int debugLevel = 0;
	/** Set by the client on the resource of its connection (0 first, then after a 401 retry). */
	public int depth = 0;
	/** Who takes locks on this connection. */
	public LockOwner owner;
	/** The owner of the resource's first active lock, from its lockdiscovery; null when unlocked. */
	public String description;
	/** Shared between a resource and the members listed from it. */
	public Object sharedState;
	public Object connectionSettings;
	public Object connectionOptions;
	private long timeout = 0;

	public final void configure(Object settings, Object options) {
		connectionSettings = settings;
		connectionOptions = options;
	}

	/** A new session for the server of the URI, with its user info as credentials. */
	public SessionContext openSession(DirectoryResource base) throws IOException {
		SessionContext context = new SessionContext();
		// A FileResource base goes over https on port 443 through the program's TLS layer; every
		// other base uses plain http.
		Protocol protocol = (base instanceof FileResource)
				? new SecureProtocol("https", GlobalOptions.getInstance().getSslInterface(), 443)
				: Protocol.getProtocol("http");
		context.requestInfo.setHost(base.getHost(), base.getPort(), protocol);
		String user = base.getUserName();
		// Without a user name no credentials are set. With one, they apply to every host and realm
		// (AuthScope.ANY).
		if (user != null) {
			context.store.setCredentials(org.apache.commons.httpclient.auth.AuthScope.ANY,
					new Credentials(user, base.getPassword()));
		}
		// Zero or a negative value leaves the session's default timeout. Larger values are capped
		// to int, so 3,000,000,000 ms becomes 2,147,483,647.
		if (timeout > 0) {
			context.setTimeout((int) Math.min(timeout, Integer.MAX_VALUE));
		}
		return context;
	}

	/** Connect and read timeout of the session in milliseconds. */
	public final void setTimeout(long milliseconds) {
		// The value is kept for sessions opened later and also applied to the current one at once.
		timeout = milliseconds;
		if (session != null) {
			session.setTimeout((int) Math.min(milliseconds, Integer.MAX_VALUE));
		}
	}

	/** Drops the session; the next request opens a new one. */
	public void disconnect() throws IOException {
		// Only the reference is dropped; nothing is closed here.
		session = null;
	}

	public final void reconnect(DirectoryResource base) throws IOException {
		disconnect();
		// If openSession throws, session stays null from the disconnect above.
		session = openSession(base);
	}
}
