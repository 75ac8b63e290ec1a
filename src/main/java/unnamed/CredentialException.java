package unnamed;

/**
 * Raised when an authentication method lacks the credentials it needs.
 */
public class CredentialException extends ProtocolException {
	public CredentialException(String message) {
		// Carries only a message, with no underlying cause.
		super(message);
	}
}
