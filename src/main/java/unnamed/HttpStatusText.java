package unnamed;

import org.apache.commons.httpclient.HttpStatus;

/**
 * The reason phrase of an HTTP status code, WebDAV codes included.
 */
public final class HttpStatusText {

	public static String getStatusText(int statusCode) {
		String text = HttpStatus.getStatusText(statusCode);
		// Codes httpclient does not know give "Unknown", never null.
		return text == null ? "Unknown" : text;
	}
}
