package unnamed;

/**
 * The class loader that new threads take over from the thread that creates them.
 */
public final class ThreadSupport {
	private ThreadSupport() {
	}

	public static boolean hasContextClassLoader() {
		// False when the current thread has no context class loader.
		return getContextClassLoader() != null;
	}

	public static ClassLoader getContextClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}
}
