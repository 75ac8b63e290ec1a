/*
 * HTTP request type for GET: both constructors turn on redirect following, and the method name it
 * reports is always the fixed string "GET".
 */
package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetMethod extends HttpMethod {
  private static final Log log = LogFactory.getLog(GetMethod.class);

  public GetMethod() {
    this.setRedirectEnabled(true);
  }

  public GetMethod(String uri) {
    super(uri);
    log.trace("enter GetMethod(String)");
    this.setRedirectEnabled(true);
  }

  @Override
  public final String getMethodName() {
    return "GET";
  }
}
