package unnamed;

/**
 * An option as RequestBuilder builds it: the builder sets its long name and values afterwards.
 */
public final class TransferRequest extends CommandOption {
	/**
	 * The long name and values stay unset until RequestBuilder fills them in.
	 */
	public TransferRequest(String shortName, String description) {
		super(shortName, description);
	}
}
