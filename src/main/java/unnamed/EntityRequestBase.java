package unnamed;

import java.io.IOException;

/**
 * A request that sends a body: its character set, whether it may be chunked, its content headers
 * and how the body is written to the connection.
 */
public abstract class EntityRequestBase extends HttpMethod {

	public EntityRequestBase() {
	}

	public EntityRequestBase(String uri) {
		super(uri);
	}

	/** Forgets the body set so far. */
	public void resetContent() {
	}

	/** The charset of the Content-Type header, ISO-8859-1 when none is named. */
	public String getCharset() {
		MimeHeader type = getRequestHeader("Content-Type");
		if (type != null && type.value != null) {
			int i = type.value.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				// Everything after "charset=", found in any case, is taken: "text/plain;
				// charset=UTF-8" gives "UTF-8".
				return type.value.substring(i + 8).trim();
			}
		}
		return "ISO-8859-1";
	}

	/** Whether a body of unknown length may be sent in chunks (HTTP/1.1). */
	public boolean isChunkingAllowed() {
		return true;
	}

	/**
	 * The base class adds no headers.
	 */
	public void addContentHeaders(RequestState state, ConnectionInfo connection) throws IOException, HttpException {
	}

	/** Writes the body; true when it was written. */
	public boolean writeTo(RequestState state, ConnectionInfo connection) throws IOException, HttpException {
		// The base writes nothing and still reports success; a request with a body overrides this.
		return true;
	}
}
