package unnamed;

/**
 * The state an HTTP session keeps between requests: credentials and cookies.
 */
public class CommandContext extends org.apache.commons.httpclient.HttpState {

	/** The credentials given for the host (any realm), or null. */
	@Override
	public synchronized Credentials getCredentials(String realm, String host) {
		org.apache.commons.httpclient.Credentials c = super.getCredentials(realm, host);
		// Credentials stored under another class count as absent and give null rather than a
		// failed cast.
		return c instanceof Credentials ? (Credentials) c : null;
	}
}
