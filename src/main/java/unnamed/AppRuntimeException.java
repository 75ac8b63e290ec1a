/*
 * Unchecked exception carrying a message and, optionally, its underlying cause.
 */
package unnamed;

/** App RuntimeException **/
public final class AppRuntimeException extends RuntimeException
{
	public AppRuntimeException(String msg)
	{
		super(msg);
	}
	
	public AppRuntimeException(String msg, Throwable t)
	{
		super(msg, t);
	}
}
