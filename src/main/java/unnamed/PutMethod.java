/*
 * Sends a PUT whose body is the Content last given to setRequestEntity, null until one is set; the
 * public chunked field and setUseExpectHeader feed the isChunked and usesExpectHeader overrides.
 */
package unnamed;

/**
 * PUT: stores the request body at the path.
 */
public final class PutMethod extends HttpMethod {

	/**
	 * No method sets this; callers assign it directly.
	 */
	public boolean chunked = false;
	private boolean useExpectHeader = false;
	private Content entity;

	public PutMethod(String path) {
		super(path);
	}

	@Override
	public String getMethodName() {
		return "PUT";
	}

	public void setUseExpectHeader(boolean use) {
		useExpectHeader = use;
	}

	public void setRequestEntity(Content entity) {
		this.entity = entity;
	}

	@Override
	public Content getRequestContent() {
		return entity;
	}

	@Override
	public boolean isChunked() {
		return chunked;
	}

	@Override
	public boolean usesExpectHeader() {
		return useExpectHeader;
	}
}
