package unnamed;

import java.io.PrintStream;
import java.io.PrintWriter;

/** Wraps an exception; printStackTrace() prints the stack trace of the wrapped exception if there is one */

public final class NestedException extends Exception
{
	public NestedException()
	{
		super();
	}

	public NestedException(String s)
	{
		super(s);
	}

	/**
	 * The cause is kept in a private field rather than passed to super, so getCause() stays null
	 * and only printStackTrace reports it.
	 */
	public NestedException(String s, Throwable cause)
	{
		super(s);
		this.cause = cause;
	}

	/** Print the stack trace from inside the underlying exception */
	@Override
	public final void printStackTrace(PrintWriter s)
	{
		// Prints only the cause's trace, so this exception's own message and frames are not shown
		// when a cause is set.
		if (cause == null) super.printStackTrace(s);
	    else cause.printStackTrace(s);
	}

	/** Print the stack trace from inside the underlying exception */
	@Override
	public final void printStackTrace(PrintStream s)
	{
		if (cause == null) super.printStackTrace(s);
		else cause.printStackTrace(s);
	}

	/** Print the stack trace from inside the underlying exception */
	@Override
	public final void printStackTrace()
	{
	    if (cause == null) super.printStackTrace();
		else cause.printStackTrace();
	}

	/** The underlying exception */
	private Throwable cause = null;
}
