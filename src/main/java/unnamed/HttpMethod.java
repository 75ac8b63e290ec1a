package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * An HTTP request and its response: the request line's method and path, the headers to send, and
 * the status, headers and body that came back. SessionContext sends it over commons-httpclient.
 */
public abstract class HttpMethod {

	/** The status line of the response. */
	public static final class Status {
		/**
		 * -1 until a response has been read.
		 */
		public int statusCode = -1;
		public String reasonPhrase = "";
	}

	public String path = "/";
	public boolean followRedirects = false;
	public int debug = 0;
	public Vector requestHeaders = new Vector();
	public Vector responseHeaders = new Vector();
	public Status statusLine = new Status();
	/** The body of a response that SessionContext read at once; null for a GET. */
	public byte[] responseBody;
	/** The transport's request while its body is still being read (GET). */
	public org.apache.commons.httpclient.HttpMethod transport;
	private InputStream responseStream;

	public HttpMethod() {
	}

	public HttpMethod(String uri) {
		path = uri;
	}

	public abstract String getMethodName();

	public String getPath() {
		return path;
	}

	public final void setRedirectEnabled(boolean follow) {
		followRedirects = follow;
	}

	public final void setFollowRedirects(boolean follow) {
		followRedirects = follow;
	}

	public final void setDebug(int level) {
		debug = level;
	}

	public final void addRequestHeader(String name, String value) {
		requestHeaders.addElement(new MimeHeader(name, value));
	}

	public final void setRequestHeader(String name, String value) {
		// Every header of that name, in any case, goes first, so exactly one is sent.
		removeRequestHeader(name);
		addRequestHeader(name, value);
	}

	public final void removeRequestHeader(String name) {
		// Walking backwards keeps the remaining indices valid while removing.
		for (int i = requestHeaders.size() - 1; i >= 0; i--) {
			if (((MimeHeader) requestHeaders.elementAt(i)).name.equalsIgnoreCase(name)) {
				requestHeaders.removeElementAt(i);
			}
		}
	}

	public final void removeIfHeader() {
		removeRequestHeader("If");
	}

	public void setHeader(String name, String value) {
		setRequestHeader(name, value);
	}

	public MimeHeader getHeader(String name) {
		return getRequestHeader(name);
	}

	public final MimeHeader getRequestHeader(String name) {
		return find(requestHeaders, name);
	}

	public final MimeHeader getResponseHeader(String name) {
		return find(responseHeaders, name);
	}

	/** Every value of the named response header, split at commas. */
	public final Vector getResponseHeaderValues(String name) {
		Vector values = new Vector();
		for (int i = 0; i < responseHeaders.size(); i++) {
			MimeHeader h = (MimeHeader) responseHeaders.elementAt(i);
			if (h.name.equalsIgnoreCase(name) && h.value != null) {
				// Empty parts are skipped: "gzip, , br" gives "gzip" and "br".
				String[] parts = h.value.split(",");
				for (int j = 0; j < parts.length; j++) {
					if (parts[j].trim().length() > 0) {
						values.addElement(parts[j].trim());
					}
				}
			}
		}
		return values;
	}

	private static MimeHeader find(Vector headers, String name) {
		for (int i = 0; i < headers.size(); i++) {
			MimeHeader h = (MimeHeader) headers.elementAt(i);
			// The first match wins; further headers of that name show only in
			// getResponseHeaderValues.
			if (h.name.equalsIgnoreCase(name)) {
				return h;
			}
		}
		return null;
	}

	public final int getStatusCode() {
		return statusLine.statusCode;
	}

	/** The request body, or null for none. */
	public Content getRequestContent() {
		return null;
	}

	/** Whether the request body is sent chunked. */
	public boolean isChunked() {
		return false;
	}

	/** Whether an entity request waits for "100 Continue" before its body. */
	public boolean usesExpectHeader() {
		return false;
	}

	/** Called before sending, with the state and the connection the request goes to. */
	public void prepareRequest(CommandContext state, ConnectionInfo connection) throws IOException {
	}

	public void writeRequest(CommandContext state, ConnectionInfo connection) throws IOException {
		// Nothing is written here; the transport sends the request, and this only runs
		// prepareRequest first.
		prepareRequest(state, connection);
	}

	/** Called once the status, headers and (but for GET) body are in. */
	public void handleResponse(CommandContext state) throws IOException {
	}

	/** A GET keeps its body as a stream for the caller; others are read at once. */
	public boolean streamsResponse() {
		// Compares the exact upper-case method name.
		return "GET".equals(getMethodName());
	}

	final void readResponse(org.apache.commons.httpclient.HttpMethod t) throws IOException {
		statusLine.statusCode = t.getStatusCode();
		statusLine.reasonPhrase = t.getStatusText();
		// Headers of an earlier response are dropped, so a reused method holds only the latest.
		responseHeaders.clear();
		org.apache.commons.httpclient.Header[] headers = t.getResponseHeaders();
		for (int i = 0; i < headers.length; i++) {
			responseHeaders.addElement(new MimeHeader(headers[i].getName(), headers[i].getValue()));
		}
		if (streamsResponse()) {
			// The connection stays held until releaseConnection, which the caller makes once the
			// body is read.
			transport = t;
			responseStream = t.getResponseBodyAsStream();
			return;
		}
		try {
			InputStream in = t.getResponseBodyAsStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				// Stops at end of stream (-1); read gives 0 only for an empty buffer, which this
				// never is.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			}
			responseBody = out.toByteArray();
		} finally {
			// The body is read in full, so the connection goes back at once, even when reading
			// fails.
			t.releaseConnection();
		}
	}

	public final InputStream getResponseBodyAsStream() {
		// A body read at once gives a fresh stream on every call; a streamed body is the one
		// transport stream; null when neither is set.
		if (responseStream == null && responseBody != null) {
			return new java.io.ByteArrayInputStream(responseBody);
		}
		return responseStream;
	}

	public final InputStream getResponseBody() {
		return getResponseBodyAsStream();
	}

	public final void releaseConnection() {
		if (transport != null) {
			// Clearing transport makes a second call do nothing.
			transport.releaseConnection();
			transport = null;
		}
	}
}
