package unnamed;

/**
 * Raised to a reader of a message queue that was closed while it waited.
 */
public class ClosedException extends Exception {
	/**
	 * Carries no message; the closed queue is the whole reason.
	 */
	public ClosedException() {
		super();
	}
}
