package unnamed;

/**
 * base class for filters (accepting only objects).
 */

public abstract class ObjectFilter implements Filter
{
	/**
	 * Subclasses decide whether an object matches.
	 */
	public abstract boolean matches(Object candidate);
}
