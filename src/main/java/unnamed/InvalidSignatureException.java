/*
 * Exception for an invalid signature; the cause constructor keeps only the cause's message.
 */
package unnamed;

public final class InvalidSignatureException extends unnamed.MessageException
{
	public InvalidSignatureException()
	{
		super("The signature is invalid");
	}

	public InvalidSignatureException(Throwable  cause)
	{
		super(cause.getMessage());
	}
}
