/*
 * A final FtpException that only carries the given message.
 */
package unnamed;

public final class ValidationException extends FtpException
{
	public ValidationException(String msg) {
		super(msg);
	}
}
