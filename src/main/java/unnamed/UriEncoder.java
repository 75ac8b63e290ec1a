package unnamed;

import java.util.BitSet;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * Percent-encoding and decoding of URI parts (UTF-8), and the path and name of a URI string.
 */
public final class UriEncoder {

	/** The path of an absolute or relative URI string ("http://h/a/b?q" gives "/a/b"). */
	public static String getPath(String uri) {
		return URIUtil.getPath(uri);
	}

	/** The last segment of a path. */
	public static String getName(String uri) {
		// "/a/b/c.txt" gives "c.txt".
		return URIUtil.getName(uri);
	}

	public static String decode(String escaped) throws CodedException {
		try {
			// Escapes are read as UTF-8 bytes: "%C3%A9" decodes to "é".
			return URIUtil.decode(escaped, "UTF-8");
		} catch (URIException e) {
			// Library failures become CodedException, keeping the library's reason code.
			throw new CodedException(e.getReasonCode(), e.getMessage());
		}
	}

	public static String encodePath(String path) throws CodedException {
		try {
			// "/" stays as the separator and a space becomes "%20": "/a b" gives "/a%20b".
			return URIUtil.encodePath(path, "UTF-8");
		} catch (URIException e) {
			throw new CodedException(e.getReasonCode(), e.getMessage());
		}
	}

	public static String encodePathQuery(String pathQuery) throws CodedException {
		try {
			// The "?" between path and query is kept, and each part is escaped by its own rules.
			return URIUtil.encodePathQuery(pathQuery, "UTF-8");
		} catch (URIException e) {
			throw new CodedException(e.getReasonCode(), e.getMessage());
		}
	}

	/** Escapes every character not in the allowed set. */
	public static String encode(String unescaped, BitSet allowed) throws CodedException {
		try {
			return URIUtil.encode(unescaped, allowed, "UTF-8");
		} catch (URIException e) {
			throw new CodedException(e.getReasonCode(), e.getMessage());
		}
	}
}
