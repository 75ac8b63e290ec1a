package unnamed;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * The https scheme of the HTTP client (WebDAV over https, S3 over https), with its sockets made by
 * the program's SslInterface so that the cipher, certificate and host name settings apply there too.
 */
public class SecureProtocol extends Protocol
{
	/**
	 * The factory must also be a ProtocolSocketFactory, or this cast throws ClassCastException.
	 */
	public SecureProtocol(String scheme, SslInterface factory, int defaultPort)
	{
		// a SecureProtocolSocketFactory makes the protocol secure
		super(scheme, (ProtocolSocketFactory) factory, defaultPort);
	}

	/**
	 * Makes the protocol the one the HTTP client uses for this scheme.
	 */
	public static void register(String scheme, SecureProtocol protocol)
	{
		// Registration is global to the HTTP client and replaces any protocol registered before
		// under this scheme.
		Protocol.registerProtocol(scheme, protocol);
	}
}
