package unnamed;

/**
 * helper class combining a handler with a priority and an enabled flag.
 */

public final class HandlerEntry
{
	public ExtensionView handler = null;

	public int priority = 0;
	public boolean enabled = false;

	/**
	 * The label argument is not stored anywhere.
	 */
	public HandlerEntry(ExtensionView handler, String label, int priority, boolean enable)
	{
		this.handler = handler;
		this.priority = priority;
		this.enabled = enable;
	}
}
