package unnamed;

/**
 * General program exception.
 */
public class ProgramException extends AppException
{

	/**
	 * Create new exception.
	 */
	public ProgramException()
	{
		// Without a message or root cause.
		super();
	}

	/**
	 * Create new exception.
	 * 
	 * @param message
	 *            The error message.
	 */
	public ProgramException(String message)
	{
		super(message);
	}

	/**
	 * Create new exception.
	 * 
	 * @param message
	 *            The error message.
	 * @param root
	 *            The root exception.
	 */
	public ProgramException(String message, Throwable root)
	{
		// Keeps the root exception as the cause of this one.
		super(message, root);
	}
}
