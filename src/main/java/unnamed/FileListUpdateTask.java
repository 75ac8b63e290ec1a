package unnamed;

import java.util.Arrays;

/**
 * Transfer a new file list to swing models within an event dispatch thread.
 * This class should only used as the basis of runnable java.awt threads.
 */
public final class FileListUpdateTask implements Runnable {
	/*
	 * the new set of files
	 */
	private FileEntry3[] files = null;

	/* reflects the state of this task */
	private boolean valid = true;

	/* sort the files when this flag is set true */
	private boolean sortEnabled = false;

	private int loadId;

	private final RemoteFileModel model;

	/**
	 * Initialize a runner ready to set the given files into the model
	 * 
	 * @param arg0
	 *            the model to update
	 * @param files
	 *            the new files
	 * @param loadID
	 *            the load id this task belongs to
	 * @param sort
	 *            true to sort the files
	 */
	public FileListUpdateTask(RemoteFileModel arg0, FileEntry3[] files,
			int startRow, FileEntry3[] original, int modelRow, int loadID,
			boolean sort) {
		// startRow, original and modelRow are accepted but not stored.
		model = arg0;
		this.valid = true;
		this.sortEnabled = false;
		this.files = files;
		this.loadId = loadID;
		this.sortEnabled = sort;
	}

	/**
	 * Set this task to be canceled
	 */
	public final synchronized void cancel() {
		valid = false;
	}

	/**
	 * Update the contents of the underlying model.
	 */
	public final synchronized void run() {
		// if task is valid
		if (RemoteFileModel.getLoadId(model) != loadId || !valid) {
			return;
		}

		// Locks the old array, the one other threads synchronize on, while it is being replaced.
		synchronized (RemoteFileModel.getFiles(model)) {
			RemoteFileModel.setFiles(model, files);

			if (sortEnabled) {
				RemoteFileModel.getPane(model).setCursor(
						AppContext.waitCursor);
				// Reset here; rebuildFileLists then sums the sizes again.
				RemoteFileModel.setTotalSize(model, 0);
				if (RemoteFileModel.getFiles(model) != null
						&& model.comparator != null) {
					synchronized (RemoteFileModel.getFiles(model)) {
						Arrays.sort(RemoteFileModel.getFiles(model),
								model.comparator);
					}
				}

				RemoteFileModel.log.debug("Sort time in do change contents thread: "
						+ NumberParser.elapsedTime());
			}

			model.rebuildFileLists();
			RemoteFileModel.getPane(model)
					.setCursor(AppContext.defaultCursor);
			RemoteFileModel.log
					.debug("Fire contents changed in the Remote directory model's run");
			model.notifyContentsChanged();
		}
	}
} // end of FileListUpdateTask
