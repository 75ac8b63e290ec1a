package unnamed;

/**
 * One row of the worker view: the queue index of a running item, its status text and the thread
 * (-1 for the main thread) that runs it.
 */
public final class SortKey {
	public int index;
	public String label;
	/**
	 * -1 marks the main thread; other values identify worker threads.
	 */
	public short threadId;
}
