package unnamed;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;

/**
 * The server connection a request is sent over: host, port and protocol.
 */
public class ConnectionInfo extends HttpConnection {

	public ConnectionInfo(HostConfiguration host) {
		super(host);
	}

	/** The stream the request is written to. */
	public java.io.OutputStream getOutputStream() throws java.io.IOException {
		// This is the stream HttpConnection gives for the request body, exposed under this name.
		return getRequestOutputStream();
	}
}
