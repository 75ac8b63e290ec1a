package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * The built-in viewers (View, the sync report, open after download): the text viewer, which takes
 * any file, and the image viewer. Callers search from the last entry to the first, so the image
 * viewer comes before the text viewer.
 */
public final class HandlerRegistry {
	private static HandlerRegistry instance = null;

	/** HandlerEntry items, in the order they were registered. */
	public List handlers = new Vector();

	private HandlerRegistry() {
		handlers.add(new HandlerEntry(new TextViewerPanel(), "Text", 0, true));
		handlers.add(new HandlerEntry(new ImageViewer(), "Image", 1, true));
	}

	/**
	 * Synchronized so the viewers are built once, even when first asked from two threads.
	 */
	public static synchronized HandlerRegistry getInstance() {
		if (instance == null)
			instance = new HandlerRegistry();
		return instance;
	}

	/** The last registered handler that accepts the file, or null. */
	public final HandlerEntry find(FileEntry3 file) {
		// Searching from the end lets later handlers win, so the image viewer is tried before the
		// text viewer, which takes any file.
		for (int i = handlers.size() - 1; i >= 0; i--) {
			HandlerEntry entry = (HandlerEntry) handlers.get(i);
			if (entry.enabled && entry.handler.accepts(file))
				return entry;
		}
		return null;
	}
}
