package unnamed;

/**
 * MKCOL: makes a collection (folder) at the path.
 */
public final class MkcolMethod extends HttpMethod {

	/**
	 * The path names the collection to create, not its parent.
	 */
	public MkcolMethod(String path) {
		super(path);
	}

	@Override
	public String getMethodName() {
		return "MKCOL";
	}
}
