package unnamed;

import org.apache.commons.httpclient.Cookie;

/**
 * A resource that a ResourceStore finds, adds and filters: an HTTP cookie (commons-httpclient).
 */
public class Resource extends Cookie {
}
