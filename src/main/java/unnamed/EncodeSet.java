/*
 * Holds one URI as its escaped parts plus an escaped string form, uriChars, that is rebuilt from
 * those parts. parse fills the parts from a string, and the two update methods replace the
 * authority or the path; each of these ends with rebuildString. toString, hashCode and equals all
 * work from uriChars, so a URI that has not been parsed yet has no string form.
 */
package unnamed;

import java.util.BitSet;

import org.apache.commons.httpclient.URI;

/**
 * A URI held as its escaped parts (scheme, authority with user info, host and port, path, query),
 * with the character sets each part may hold unescaped.
 */
public class EncodeSet {

	/**
	 * These are shared static BitSets from the HTTP client library, one per URI part.
	 */
	public static final BitSet hostSet = URI.allowed_host;
	public static final BitSet pathSet = URI.allowed_abs_path;
	public static final BitSet querySet = URI.allowed_query;
	public static final BitSet fragmentSet = URI.allowed_fragment;
	/** What a user name or password may hold unescaped. */
	public static final BitSet loginSet = URI.allowed_within_userinfo;
	/** What the user info ("user:password") may hold, escapes included. */
	public static final BitSet userinfoSet = URI.allowed_userinfo;

	public static final char[] defaultPath = { '/' };

	public char[] scheme;
	public char[] authority;
	public char[] userinfo;
	public char[] host;
	/**
	 * A port of -1 means no port was given.
	 */
	public int port = -1;
	public char[] path;
	public char[] query;
	public char[] opaquePart;
	public boolean opaque;
	public boolean hasAuthority;
	public char[] absolutePath;
	/**
	 * uriChars is the escaped string form; hash caches its hash code, with 0 meaning not yet
	 * computed.
	 */
	public char[] uriChars;
	public int hash;

	/**
	 * Reads an escaped URI string ("http://u:p@host:8080/a%20b/?q") into its parts. With
	 * <code>escaped</code> false the path and query are escaped first.
	 */
	public void parse(String uri, boolean escaped) throws CodedException {
		if (uri == null) {
			throw new CodedException(1, "URI is null");
		}
		// Every part is reset so that an instance parsed twice keeps nothing from the earlier
		// string.
		scheme = authority = userinfo = host = path = query = opaquePart = absolutePath = null;
		port = -1;
		opaque = hasAuthority = false;
		String rest = uri.trim();
		// The fragment is cut off and not stored, so the rebuilt string has none.
		int hashMark = rest.indexOf('#');
		if (hashMark >= 0) {
			rest = rest.substring(0, hashMark);
		}
		// The query is removed before the scheme search, so a colon inside it is not taken as a
		// scheme: "x?a:b" gives no scheme and the query "a:b".
		int q = rest.indexOf('?');
		if (q >= 0) {
			String qs = rest.substring(q + 1);
			query = (escaped ? qs : UriEncoder.encode(qs, querySet)).toCharArray();
			rest = rest.substring(0, q);
		}
		int colon = rest.indexOf(':');
		int slash = rest.indexOf('/');
		// A colon marks a scheme only if it comes after the first character and before any slash.
		// "ftp:/x" gives the scheme "ftp", while "a/b:c" has none; the scheme is lowercased.
		if (colon > 0 && (slash < 0 || colon < slash)) {
			scheme = rest.substring(0, colon).toLowerCase().toCharArray();
			rest = rest.substring(colon + 1);
		}
		if (rest.startsWith("//")) {
			hasAuthority = true;
			// The authority runs from the "//" to the next slash, so "//h:21" gives authority
			// "h:21" and an empty path.
			int end = rest.indexOf('/', 2);
			setRawAuthority(end < 0 ? rest.substring(2) : rest.substring(2, end));
			rest = end < 0 ? "" : rest.substring(end);
		} else if (scheme != null && !rest.startsWith("/")) {
			opaque = true;
			opaquePart = rest.toCharArray();
			rest = "";
		}
		path = (escaped ? rest : UriEncoder.encode(rest, pathSet)).toCharArray();
		if (rest.startsWith("/")) {
			// absolutePath shares the same array as path; it is not a copy.
			absolutePath = path;
		}
		rebuildString();
	}

	// authority "user:pw@host:port"
	private void setRawAuthority(String auth) throws CodedException {
		authority = auth.toCharArray();
		// The last '@' splits user info from host, so "a@b:pw@host" gives the user info "a@b:pw"
		// and the host "host".
		int at = auth.lastIndexOf('@');
		userinfo = at >= 0 ? auth.substring(0, at).toCharArray() : null;
		String hostPort = auth.substring(at + 1);
		int c = hostPort.lastIndexOf(':');
		// A colon counts as the port separator only if no ']' follows it. "[::1]:21" therefore
		// gives port 21 and host "[::1]", while "[::1]" keeps all its colons; "host:" gives port
		// -1.
		if (c >= 0 && hostPort.indexOf(']', c) < 0) {
			try {
				port = c + 1 < hostPort.length() ? Integer.parseInt(hostPort.substring(c + 1)) : -1;
			} catch (NumberFormatException e) {
				// authority and userinfo have already been replaced when this is thrown.
				throw new CodedException(1, "invalid port number");
			}
			hostPort = hostPort.substring(0, c);
		} else {
			port = -1;
		}
		host = hostPort.toCharArray();
	}

	/** Takes another authority (user info, host and port), as the escaped text of its chars. */
	public void update(char[] rawAuthority) throws CodedException {
		// A null authority leaves the URI unchanged.
		if (rawAuthority == null) {
			return;
		}
		hasAuthority = true;
		setRawAuthority(new String(rawAuthority));
		rebuildString();
	}

	/** Points the URI at another path, given unescaped. */
	public void update(String newPath) throws CodedException {
		path = UriEncoder.encode(newPath, pathSet).toCharArray();
		absolutePath = newPath.startsWith("/") ? path : null;
		// Clearing opaque makes rebuildString write the new path rather than any old opaque part.
		opaque = false;
		rebuildString();
	}

	/** Rebuilds the string form from the parts. */
	public void rebuildString() {
		StringBuffer b = new StringBuffer();
		if (scheme != null) {
			b.append(scheme).append(':');
		}
		// The "//" and authority are written only when hasAuthority is set, after the "scheme:"
		// prefix.
		if (hasAuthority && authority != null) {
			b.append("//").append(authority);
		}
		if (opaque && opaquePart != null) {
			b.append(opaquePart);
		} else if (path != null) {
			b.append(path);
		}
		if (query != null) {
			b.append('?').append(query);
		}
		uriChars = b.toString().toCharArray();
		// Resetting hash makes hashCode recompute it from the new string.
		hash = 0;
	}

	public static char[] encode(String original, BitSet allowed, String charset) throws CodedException {
		try {
			return org.apache.commons.httpclient.util.URIUtil.encode(original, allowed, charset).toCharArray();
		} catch (org.apache.commons.httpclient.URIException e) {
			throw new CodedException(e.getReasonCode(), e.getMessage());
		}
	}

	public static String decode(char[] component, String charset) throws CodedException {
		if (component == null) {
			return null;
		}
		try {
			return org.apache.commons.httpclient.util.URIUtil.decode(new String(component), charset);
		} catch (org.apache.commons.httpclient.URIException e) {
			throw new CodedException(e.getReasonCode(), e.getMessage());
		}
	}

	/** Whether every character is in the set, or is part of a "%XX" escape. */
	public static boolean isValidChars(char[] data, BitSet allowed) {
		for (int i = 0; i < data.length; i++) {
			char c = data[i];
			// A '%' followed by two hex digits is skipped as one unit, so "a%2Fb" passes with just
			// letters allowed. A bare '%' is checked against the set like any other character.
			if (c == '%' && i + 2 < data.length && isHex(data[i + 1]) && isHex(data[i + 2])) {
				i += 2;
				continue;
			}
			// Characters beyond the set's size, such as non-ASCII ones, count as not allowed.
			if (c >= allowed.size() || !allowed.get(c)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	public static int indexOf(char[] s, char c) {
		if (s == null) {
			return -1;
		}
		for (int i = 0; i < s.length; i++) {
			if (s[i] == c) {
				return i;
			}
		}
		return -1;
	}

	public static boolean matchesScheme(char[] a, char[] b) {
		// If either argument is null the result is false; the comparison ignores case.
		return a != null && b != null && new String(a).equalsIgnoreCase(new String(b));
	}

	public String getCharset() {
		return "UTF-8";
	}

	public String getScheme() {
		return scheme == null ? null : new String(scheme);
	}

	public int getPort() {
		return port;
	}

	public String getHost() {
		return host == null ? null : new String(host);
	}

	public char[] getRawPath() {
		return path;
	}

	/** The path, unescaped. */
	public String getPath() throws CodedException {
		char[] p = getRawPath();
		return p == null ? null : decode(p, getCharset());
	}

	public String getEscapedPath() {
		char[] p = getRawPath();
		return p == null ? null : new String(p);
	}

	public String getEscapedUri() {
		return uriChars == null ? null : new String(uriChars);
	}

	/** The whole URI, unescaped. */
	public String getUri() throws CodedException {
		return uriChars == null ? null : decode(uriChars, getCharset());
	}

	@Override
	public String toString() {
		return getEscapedUri();
	}

	@Override
	public int hashCode() {
		// A string whose hash is 0 gets it recomputed on every call.
		if (hash == 0 && uriChars != null) {
			hash = new String(uriChars).hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares only the escaped string forms.
		return o instanceof EncodeSet && String.valueOf(uriChars).equals(String.valueOf(((EncodeSet) o).uriChars));
	}
}
