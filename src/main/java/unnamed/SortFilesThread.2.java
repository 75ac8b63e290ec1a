package unnamed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts the cached files with the comparator on a background thread and rebuilds the lists unless
 * interrupted.
 */
public final class SortFilesThread extends Thread {
	public Comparator comparator = null;
	private final RemoteFileModel model;

	public SortFilesThread(RemoteFileModel arg0, Comparator arg1, int arg2) {
		super("SortFilesThread");
		model = arg0;
		Vector tasks = new Vector(10);
		comparator = arg1;
		setPriority((getPriority() - 1) >= Thread.MIN_PRIORITY ? getPriority() - 1
				: Thread.MIN_PRIORITY);
	}

	@SuppressWarnings("unchecked")
	public final void run() {
		// Holding the array lock keeps it from being replaced while it is sorted in place.
		synchronized (RemoteFileModel.getFiles(model)) {
			RemoteFileModel.getPane(model).setCursor(MainApp.waitCursor);
			if (RemoteFileModel.getFiles(model) != null
					&& comparator != null) {
				Arrays.sort(RemoteFileModel.getFiles(model), comparator);
			}

			// An interrupted sort leaves the array sorted but the lists unchanged.
			if (isInterrupted()) {
				RemoteFileModel.getPane(model).setCursor(MainApp.defaultCursor);
				return;
			}

			model.rebuildFileLists();
			RemoteFileModel.getPane(model).setCursor(MainApp.defaultCursor);
		}

		model.notifyContentsChanged();
	}
}
