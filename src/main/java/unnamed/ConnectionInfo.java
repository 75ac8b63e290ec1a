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
}
