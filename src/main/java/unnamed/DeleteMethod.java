package unnamed;

/**
 * DELETE: removes the resource (a collection with its members).
 */
public final class DeleteMethod extends HttpMethod {

	public DeleteMethod(String path) {
		super(path);
	}

	@Override
	public String getMethodName() {
		return "DELETE";
	}
}
