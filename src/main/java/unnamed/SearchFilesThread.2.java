package unnamed;

import java.util.Vector;

/**
 * Filter of file list based on an include regex selection
 */
public final class SearchFilesThread extends Thread {
	private final RemoteFileModel model;

	/**
	 * The id is ignored, so an earlier search can still overwrite the lists of a later one.
	 */
	public SearchFilesThread(RemoteFileModel arg0, int id) {
		super("GetSearchFilesThread");
		model = arg0;
	}

	public final void run() {
		// Locks the files array so it cannot be replaced or sorted mid-scan; unlike
		// rebuildFileLists it assumes no null entries and leaves totalSize unchanged.
		synchronized (RemoteFileModel.getFiles(model)) {
			RemoteFileModel.getPane(model).setCursor(MainApp.waitCursor);
			RemoteFileModel.setFileList(model, new Vector());
			RemoteFileModel.setDirList(model, new Vector());

			for (int n = 0; n < RemoteFileModel.getFiles(model).length; n++) {
				if (RemoteFileModel.getPane(model).matchesFilter(
						RemoteFileModel.getFiles(model)[n].getName())) {
					if (RemoteFileModel.getFiles(model)[n].isFile()) {
						RemoteFileModel.getDirList(model).add(
								RemoteFileModel.getFiles(model)[n]);
					} else {
						RemoteFileModel.getFileList(model).add(
								RemoteFileModel.getFiles(model)[n]);
					}
				}
			}

			RemoteFileModel.getPane(model).setCursor(MainApp.defaultCursor);
		}

		model.notifyContentsChanged();
	}
} // end of SearchFilesThread
