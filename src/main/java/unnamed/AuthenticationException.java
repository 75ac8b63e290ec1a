package unnamed;

/**
 * Raised when a message authentication code cannot be set up with the given key.
 */
public class AuthenticationException extends Exception {
	/**
	 * Only a message, no cause.
	 */
	public AuthenticationException(String message) {
		super(message);
	}
}
