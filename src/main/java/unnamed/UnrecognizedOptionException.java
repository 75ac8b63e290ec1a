package unnamed;

/**
 * Thrown for a command-line option that is not registered.
 */
public final class UnrecognizedOptionException extends MessageException2 {
	/**
	 * A single unknown option fails the whole command line, not just that option.
	 */
	public UnrecognizedOptionException(String message) {
		super(message);
	}
}
