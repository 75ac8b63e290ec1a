package unnamed;

/**
 * Raised when an SSH message exchange cannot go on; a state number tells how an operation ended
 * (see TransferStatus: 2 failed).
 */
public class ProtocolException extends ProtocolException2 {
	/**
	 * Stays 0 when built from a message alone; only the int constructor sets it.
	 */
	private int state;

	public ProtocolException(String message) {
		super(message);
	}

	public ProtocolException(int state) {
		super("The operation ended in state " + state);
		this.state = state;
	}

	public final int getState() {
		return state;
	}
}
