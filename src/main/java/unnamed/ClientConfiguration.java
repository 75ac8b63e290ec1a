package unnamed;

import org.apache.commons.httpclient.HostConfiguration;

/**
 * The host configuration of an HTTP client, with the proxy settings the site asks for.
 */
public class ClientConfiguration extends HostConfiguration {

	/**
	 * Null means no proxy; CloudFrontService applies only a type-2 proxy with a host.
	 */
	public ProxySettings proxy = null;
}
