package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * An HTTP session with one server: sends the program's requests (HttpMethod) over commons-httpclient,
 * keeping credentials and lock tokens in <code>store</code>.
 */
public class SessionContext {

	/** Progress of the session's transfers. */
	public static final class Transfers {
		private final ProgressMonitor monitor = new ProgressMonitor(new TransferProgress());

		public ProgressMonitor getMonitor() {
			return monitor;
		}
	}

	public CommandContext store = new LockTokenStore();
	public ClientConfiguration requestInfo = new ClientConfiguration();
	public Transfers transfers = new Transfers();
	private final HttpClient client = new HttpClient();

	/** A request without a body, sent with the method's own verb. */
	static final class Plain extends HttpMethodBase {
		private final String verb;

		Plain(String verb) {
			this.verb = verb;
		}

		@Override
		public String getName() {
			return verb;
		}
	}

	/** A request with a body, sent with the method's own verb. */
	static final class WithBody extends EntityEnclosingMethod {
		private final String verb;

		WithBody(String verb) {
			this.verb = verb;
		}

		@Override
		public String getName() {
			return verb;
		}
	}

	public SessionContext getSettings() {
		return this;
	}

	/** Connect and read timeout in milliseconds. */
	public void setTimeout(int milliseconds) {
		client.getHttpConnectionManager().getParams().setConnectionTimeout(milliseconds);
		client.getHttpConnectionManager().getParams().setSoTimeout(milliseconds);
	}

	/**
	 * Sends the request and reads the status and headers (and, but for a GET, the body) into it.
	 *
	 * @return the status code
	 */
	public int executeMethod(HttpMethod method) throws IOException {
		final Content content = method.getRequestContent();
		HttpMethodBase t;
		if (content != null) {
			final boolean chunked = method.isChunked();
			WithBody w = new WithBody(method.getMethodName());
			w.setRequestEntity(new RequestEntity() {
				public boolean isRepeatable() {
					return content.isRepeatable();
				}

				public void writeRequest(OutputStream out) throws IOException {
					content.writeTo(out);
				}

				public long getContentLength() {
					return chunked ? -1 : content.getContentLength();
				}

				public String getContentType() {
					return content.getContentType();
				}
			});
			w.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, method.usesExpectHeader());
			t = w;
		} else {
			t = new Plain(method.getMethodName());
			t.setFollowRedirects(method.followRedirects);
		}
		String path = method.getPath();
		boolean absolute = path.startsWith("http://") || path.startsWith("https://");
		if (absolute) {
			t.setURI(new URI(path, true));
		} else {
			t.setPath(path);
		}
		ConnectionInfo connection = new ConnectionInfo(absolute ? t.getHostConfiguration() : requestInfo);
		method.writeRequest(store, connection);
		for (int i = 0; i < method.requestHeaders.size(); i++) {
			MimeHeader h = (MimeHeader) method.requestHeaders.elementAt(i);
			t.addRequestHeader(h.name, h.value);
		}
		t.setDoAuthentication(true);
		try {
			client.executeMethod(absolute ? null : requestInfo, t, store);
			method.readResponse(t);
		} catch (IOException e) {
			t.releaseConnection();
			throw e;
		} catch (RuntimeException e) {
			t.releaseConnection();
			throw e;
		}
		method.handleResponse(store);
		return method.getStatusCode();
	}
}
