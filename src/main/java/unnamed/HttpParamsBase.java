package unnamed;

import org.apache.commons.httpclient.params.DefaultHttpParams;

/**
 * Named parameters of an HTTP client part, with typed getters and setters.
 */
public class HttpParamsBase extends DefaultHttpParams {
}
