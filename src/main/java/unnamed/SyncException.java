package unnamed;

/**
 * A synchronization could not scan one of its directories; the message says which and why.
 */
public final class SyncException extends Exception
{
	/**
	 * Carries only a message; no cause is attached.
	 */
	public SyncException(String msg)
	{
		super(msg);
	}
}
