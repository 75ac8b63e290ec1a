package unnamed;

/**
 * One active lock of a resource, as the server's lockdiscovery lists it; -1 for a field the
 * server left out (Integer.MAX_VALUE depth or timeout for infinity).
 */
public final class LockInfo {
	public int scope = -1;
	public int type = -1;
	public int depth = -1;
	public String owner;
	public int timeout = -1;
	/**
	 * Left null when the server sent no lock token.
	 */
	public String lockToken;
}
