/*
 * Builds a WebDAV LOCK request. The XML body names a write lock whose scope is shared for 1 and
 * exclusive for any other value, plus the escaped owner when one is given; prepareRequest adds the
 * Depth and Timeout headers. handleResponse takes the token from the Lock-Token header, and reads
 * the XML body only when that header is absent. setTimeout goes through checkNotUsed before it
 * changes the value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * LOCK: takes a write lock (scope 0 exclusive, 1 shared) for the owner, with a timeout in seconds
 * (Integer.MAX_VALUE for none); the server answers with the lock token.
 */
public final class LockMethod extends PropertyFactory {

	public String responseToken;
	private final String owner;
	private final short scope;
	private final int depth;
	/**
	 * The default Integer.MAX_VALUE is sent as "Infinite".
	 */
	private int timeout = Integer.MAX_VALUE;

	public LockMethod(String path, String owner, short scope, int depth) {
		super(path);
		this.owner = owner;
		this.scope = scope;
		this.depth = depth;
	}

	@Override
	public String getMethodName() {
		return "LOCK";
	}

	public void setTimeout(int seconds) {
		checkNotUsed();
		timeout = seconds;
	}

	@Override
	public String getRequestBody() {
		StringBuffer b = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<D:lockinfo xmlns:D=\"DAV:\">");
		b.append("<D:lockscope>").append(scope == 1 ? "<D:shared/>" : "<D:exclusive/>").append("</D:lockscope>");
		b.append("<D:locktype><D:write/></D:locktype>");
		if (owner != null) {
			b.append("<D:owner>").append(escape(owner)).append("</D:owner>");
		}
		return b.append("</D:lockinfo>").toString();
	}

	@Override
	public void prepareRequest(CommandContext state, ConnectionInfo connection) throws IOException {
		super.prepareRequest(state, connection);
		// Only 0 is sent as is; any other depth, such as 1, is sent as "infinity".
		setRequestHeader("Depth", depth == 0 ? "0" : "infinity");
		// A timeout of 600 is sent as "Second-600".
		setRequestHeader("Timeout", timeout == Integer.MAX_VALUE ? "Infinite" : "Second-" + timeout);
	}

	@Override
	public void handleResponse(CommandContext state) throws IOException {
		MimeHeader header = getResponseHeader("Lock-Token");
		if (header != null && header.value != null) {
			// The value " <abc> " is trimmed to "<abc>", and one leading "<" and one trailing ">"
			// are removed, giving "abc".
			responseToken = header.value.trim().replaceAll("^<|>$", "");
		} else if (responseBody != null && responseBody.length > 0) {
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				// Empty strings allow no protocol for external DTDs or schemas while the body is
				// parsed.
				f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				f.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
				Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(responseBody));
				// The lookup by namespace works only because the factory is namespace-aware.
				NodeList tokens = doc.getElementsByTagNameNS("DAV:", "locktoken");
				if (tokens.getLength() > 0) {
					responseToken = text(tokens.item(0));
				}
			} catch (Exception e) {
				// Any parse failure leaves no token, so getLockToken returns null.
				responseToken = null;
			}
		}
	}

	/** The token of the lock taken, or null. */
	public String getLockToken() {
		return responseToken;
	}
}
