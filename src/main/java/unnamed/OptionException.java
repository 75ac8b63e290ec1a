package unnamed;

/**
 * Thrown when a second option of one OptionGroup is selected.
 */
public final class OptionException extends MessageException2 {
	/**
	 * The message is passed on to MessageException2 as it stands.
	 */
	public OptionException(String message) {
		super(message);
	}
}
