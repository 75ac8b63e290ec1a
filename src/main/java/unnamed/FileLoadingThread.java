package unnamed;

import javax.swing.JOptionPane;

import resources.bundle.StringUtil;

/**
 * Loads the files of a remote directory in the background and posts them to
 * the model.
 */
public final class FileLoadingThread extends Thread {
	public FileEntry directory = null;
	public int loadId;
	public boolean recursive = false;
	private final RemoteFileModel model;

	/**
	 * Creates a <code>FileLoadingThread</code> that will load the files of
	 * the given directory.
	 */
	public FileLoadingThread(RemoteFileModel arg0, 
			FileEntry arg1, int arg2, boolean arg3) {
		super("Basic L&F File Loading Thread");
		model = arg0;
		this.directory = arg1;
		this.loadId = arg2;
		this.recursive = arg3;
		// with a lower priority than the AWT thread
		setPriority((getPriority() - 1) >= Thread.MIN_PRIORITY ? getPriority() - 1
				: Thread.MIN_PRIORITY);
	}

	/**
	 * Runs the thread: loads the files and schedules the update of the model
	 * in the event dispatch thread.
	 */
	public final void run() {
		RemoteFileModel.getPane(model).setCursor(AppContext.waitCursor);
		FtpSession s = null;
		// A busy session drops this load instead of waiting; the next loadFiles retries.
		if ( (s = model.lockSession(directory,
				RemoteFileModel.getPane(model))) == null) {
			RemoteFileModel.log.warn("Cannot get session instance, "
					+ "probably other ftp commands is underway.");
			RemoteFileModel.getPane(model).setCursor(AppContext.defaultCursor);
			return;
		}

		directory.session = s;
		FileEntry3[] list = null;

		list = directory.listFiles(recursive, false);
		if (list == null) {
			// A null listing is treated as an empty directory.
			list = new FileEntry3[0];
		}

		// The lock is released before any interrupt check, so an aborted load never keeps the
		// session.
		model.unlockSession();

		// abort the thread
		if (isInterrupted()) {
			return;
		}

		FileEntry3[] files = list;
		RemoteFileModel.log.debug("File list time: " + NumberParser.elapsedTime());

		// Sets the files in the event dispatch thread
		if (files != null
				&& !RemoteFileModel.getFiles(model).equals(
						files)) {
			model.postTask(new FileListUpdateTask(model, files,
					0, RemoteFileModel.getFiles(model), 0, loadId, true));
		} else {
			RemoteFileModel.getPane(model).setCursor(AppContext.defaultCursor);
		}

		// A late interrupt cancels all pending updates, including tasks posted by other loads.
		if (isInterrupted()) {
			RemoteFileModel.cancelTasks(model.pendingTasks);
		}

		// An empty bucket list at the S3 root means that the user has no
		// buckets yet; show a message asking to create one.
		SiteProfile profile = null;
		// The message appears only for an S3 site at its root with an empty listing.
		if (((profile = (SiteProfile)directory.getSite()) == null) || 
				(!profile.isS3() || directory.getParentFile() != null || 
						list.length != 0)) { 
			return;
		}

		String msg = "" + StringUtil.tran("No bucket is found in your account. This can be cause by one of the following:");
		msg += "\n  " + StringUtil.tran("1. You have not created any buckets before. Press New Folder to create the bucket.");
		msg += "\n  " + StringUtil.tran("2. Username or password is not correct.");
		JOptionPane.showMessageDialog(AppContext.getInstance().mainFrame,
				msg, StringUtil.tran("Info"), 
				JOptionPane.INFORMATION_MESSAGE);
	}

} // end of FileLoadingThread
