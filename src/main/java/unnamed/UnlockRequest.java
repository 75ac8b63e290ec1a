/*
 * Builds a WebDAV UNLOCK request. The lock token comes from setLockToken or from a Lock-Token
 * header. It is sent wrapped in angle brackets, and it is removed from a LockTokenStore context
 * when the reply is 204.
 */
package unnamed;

import java.io.IOException;

public final class UnlockRequest extends PropertyFactory {

  private int transactionStatus = -1;
  private String lockToken = null;

  public UnlockRequest() {
    super();
  }

  public UnlockRequest(String servletPath) {
    super(servletPath);
  }

  public final void setLockToken(String lockToken) {
    checkNotUsed();
    this.lockToken = lockToken;
  }

  @Override
  public final String getMethodName() {
    return "UNLOCK";
  }

  @Override
  public final void setHeader(String key, String value) {
    // A caller's Lock-Token header is kept as the token rather than passed on, so prepareRequest
    // adds the header only once, in bracketed form.
    if (key.equalsIgnoreCase("Lock-Token")) {
      setLockToken(value);
      return;
    }
    super.setHeader(key, value);
  }

  @Override
  public final void prepareRequest(CommandContext sessionManager, ConnectionInfo connection)
    throws IOException, RequestException {
    super.prepareRequest(sessionManager, connection);
    // This calls super.setHeader so the override above does not capture the header again; a token
    // abc is sent as <abc>.
    super.setHeader("Lock-Token", "<"+lockToken+">");
  }

  @Override
  public final String getRequestBody() {
    // A value of -1 means there is no transaction info and the body is empty; 0 gives abort and
    // any other value gives commit.
    if (transactionStatus == -1) return "";
    return "<D:transactioninfo xmlns:D='DAV:'>\n  <D:transactionstatus>"+(transactionStatus == 0 ? "<D:abort/>" : "<D:commit/>")+"</D:transactionstatus>\n</D:transactioninfo>";
  }

  @Override
  public final void handleResponse(CommandContext context) {
    // 204 No Content: the lock is released, so the token is forgotten
    if (statusLine.statusCode == 204 &&
          context instanceof LockTokenStore) ((LockTokenStore)context).removeToken(getPath(), lockToken);
  }

}
