package unnamed;

/**
 * Memory housekeeping for the idle thread.
 */
public final class MemoryUtil {
	private MemoryUtil() {
	}

	/** Asks the JVM to reclaim unused objects. */
	public static void collectGarbage() {
		// Only a request; the JVM may collect later or not at all.
		System.gc();
	}
}
