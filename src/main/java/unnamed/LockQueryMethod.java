package unnamed;

import java.util.Enumeration;

/**
 * OPTIONS: which methods the server allows on the path ("*" for the server as a whole) and which
 * DAV classes it supports.
 */
public final class LockQueryMethod extends HttpMethod {

	public LockQueryMethod(String path) {
		super(path);
	}

	@Override
	public String getMethodName() {
		// The answer is read from the Allow and DAV headers only; nothing comes from the body.
		return "OPTIONS";
	}

	/** The values of the Allow header. */
	public Enumeration getSupportedLocks() {
		return getResponseHeaderValues("Allow").elements();
	}

	/** The values of the DAV header (compliance classes). */
	public Enumeration getLockOwners() {
		return getResponseHeaderValues("DAV").elements();
	}
}
