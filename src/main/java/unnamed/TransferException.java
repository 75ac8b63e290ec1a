/*
 * Carries a transfer failure message and its cause up to BaseException.
 */
package unnamed;

public final class TransferException extends BaseException {

//	constructor
	public TransferException(String message, Throwable source, XmlDocument stack) {
		super(message, source);
	}
} // TransferException
