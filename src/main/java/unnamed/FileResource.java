/*
 * Holds a URI whose scheme must be https: both constructors hand the text to parse and then call
 * validateScheme, which throws CodedException for any other scheme. getScheme and getPort report
 * https and port 443 in place of the parsed values.
 */
package unnamed;

/**
 * A WebDAV resource URI with the https scheme (default port 443).
 */
public class FileResource extends DirectoryResource {

	public static final char[] HTTPS_SCHEME = { 'h', 't', 't', 'p', 's' };

	public FileResource(char[] uri) throws CodedException {
		parse(new String(uri), true);
		validateScheme();
	}

	public FileResource(String userName, String password, String host, int port, String path) throws CodedException {
		StringBuffer uri = new StringBuffer("https://");
		String userInfo = joinHostPort(userName, password);
		if (userInfo != null) {
			uri.append(userInfo).append('@');
		}
		uri.append(UriEncoder.encode(host, hostSet));
		// Port 443 and -1 are both left out of the text, so getPort reports 443 for either.
		if (port != -1 && port != 443) {
			uri.append(':').append(port);
		}
		if (path != null) {
			uri.append(UriEncoder.encode(path, pathSet));
		}
		parse(uri.toString(), true);
		validateScheme();
	}

	@Override
	public String getScheme() {
		return scheme == null ? null : new String(HTTPS_SCHEME);
	}

	@Override
	public int getPort() {
		return port == -1 ? 443 : port;
	}

	@Override
	public void validateScheme() throws CodedException {
		if (scheme != null && !matchesScheme(scheme, HTTPS_SCHEME)) {
			throw new CodedException(1, "wrong class use");
		}
	}
}
