package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The program's debug log: messages and states that should not happen, with the stack that
 * reached them.
 */
public final class DebugLog {
	private static Log log = LogFactory.getLog(DebugLog.class);

	private DebugLog() {
	}

	public static void log(String message) {
		log.info(message);
	}

	public static void write(String message) {
		log.debug(message);
	}

//	writes the current stack
	public static void dump() {
		// The new Throwable records the caller's stack, logged at debug level only.
		log.debug("Stack dump", new Throwable());
	}

	public static void reportBug(String message) {
		// Bugs are logged at error level with the stack that reached them.
		log.error("Bug: " + message, new Throwable());
	}

	public static void reportBugException() {
		log.error("Bug: unexpected state", new Throwable());
	}
}
