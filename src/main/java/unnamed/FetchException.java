package unnamed;

/**
 * Credentials could not be had from their source.
 */
public class FetchException extends Exception {

	public FetchException(String message) {
		// This carries only a message, with no cause attached.
		super(message);
	}
}
