package unnamed;

/**
 * A request that cannot be made as it stands.
 */
public class RequestException extends HttpException {

	/**
	 * Carries only a message; code catching HttpException also gets it.
	 */
	public RequestException(String message) {
		super(message);
	}
}
