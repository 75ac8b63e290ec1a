/*
 * Records every message in arrival order in a synchronized list, prefixing only errors, so tests
 * can check for a logged text with has() or for an exact line with lines.contains().
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects what a session reports (commands, replies, errors), errors marked "ERROR ". */
final class SessionLog implements MessageSink {
	final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	public void info(String m) {
		lines.add(m);
	}

	public void warn(String m) {
		lines.add(m);
	}

	public void error(String m) {
		lines.add("ERROR " + m);
	}

	public void debug(String m) {
		lines.add(m);
	}

	boolean has(String s) {
		synchronized (lines) {
			for (String l : lines)
				if (l.contains(s))
					return true;
		}
		return false;
	}
}
