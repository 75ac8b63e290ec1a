package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * List model for a remote directory listing: directories are shown before regular files, and
 * background threads load, sort and filter the cached entries before the Swing model is told to
 * repaint.
 */
public class RemoteFileModel extends AbstractListModel implements
		PropertyChangeListener {
	/**
	 * Shared logger; the helper thread and task classes also log through it.
	 */
	public static Log log = LogFactory.getLog(RemoteFileModel.class);

	/**
	 * The remote branch UI that is using this abstraction
	 */
	private RemoteTab remotePane = null;

	/**
	 * A list of all files in the current directory
	 */
	private FileEntry3[] files = new FileEntry[0];
	/**
	 * A thread for loading the files in the background
	 */
	private FileLoadingThread loadThread = null;

	/**
	 * The thread that sorts the file list
	 */
	private SortFilesThread sortThread = null;

	/**
	 * Thread that applies the filter include patterns to the file list
	 */
	private SearchFilesThread searchThread = null;

	/**
	 * A list of the regular files to be shown
	 */
	private Vector fileList = new Vector();

	/**
	 * A list of directories to be shown
	 */
	private Vector dirList = new Vector();

	/**
	 * The total file sizes being shown
	 */
	public long totalSize = 0;

	/**
	 * The ID for the last FileLoader to be scheduled.
	 */
	private int loadId = 0;

	/**
	 * Incremented for each sort thread started; the thread receives it but the shown sort code
	 * does not compare it.
	 */
	private int sortId = 0;

	/**
	 * Incremented for each search thread started, in the same way as sortId.
	 */
	private int searchId = 0;

	/** File Sorter */
	public Comparator comparator = null;

	/**
	 * Connect attempt thread. assume only a single site connection is active in
	 * remote branch UI
	 */
	public ConnectThread connectThread = null;

	/**
	 * Single active connection of the remote pane
	 */
	public FtpSession session = null;

	/** Updating model structures in AWT queue */
	public Vector pendingTasks = new Vector(10);

	/**
	 * Constructs a model for the given remote pane and starts loading its
	 * files
	 * 
	 * @param remote
	 *            the remote pane
	 * @param c
	 *            the comparator
	 */
	public RemoteFileModel(RemoteTab remote, Comparator c) {
		// Loading starts at once, but returns without work while the pane has no current
		// directory.
		super();
		remotePane = remote;
		comparator = c;
		loadFiles(false);
	}

	/**
	 * Reloads the files when the current directory or any of the file
	 * filters change.
	 * 
	 * @param e
	 *            the change event
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// The names are compared with ==, so only events whose name is the same interned String
		// instance (such as a literal) trigger a reload; an equal but separately built string does
		// not.
		String propName = null;

		if ((propName = e.getPropertyName()) == "directoryChanged"
				|| propName == "fileViewChanged"
				|| propName == "fileFilterChanged"
				|| propName == "FileHidingChanged"
				|| propName == "fileSelectionChanged") {
			loadFiles(false);
		}
	}

	/**
	 * Returns the number of dirs in the file list
	 * 
	 * @return count of dirs
	 */
	public final int getDirCount() {
		return dirList.size();
	}

	/**
	 * Builds lists for the current files using the regular expression filter
	 */
	public final void startSearchThread() {
		// Only one search runs at a time: the previous one is interrupted before a new id is
		// issued.
		if (searchThread != null) {
			searchThread.interrupt();
		}

		searchId++;
		searchThread = new SearchFilesThread(this, searchId);
		searchThread.start();
	}

	/**
	 * Rebuilds the file and directory lists from the cached files in the
	 * current thread.
	 */
	public final void rebuildFileLists() {
		// Fresh vectors are assigned instead of clearing the old ones, so a reader holding the
		// previous vectors keeps a consistent snapshot.
		fileList = new Vector();
		dirList = new Vector();
		totalSize = 0;

		for (int n = 0; n < files.length; n++) {
			// Null entries are logged and skipped so a single bad cache entry cannot stop the
			// rebuild.
			if (files[n] == null) {
				log
						.error("getSearchFilesWithoutThread error: File in File cache is null");
				continue;
			}
			// A missing site is only logged; the entry is still filtered and listed.
			if (files[n].getSite() == null) {
				log
						.error("Site is null in getSearchFilesWithoutThread, file: "
								+ files[n].getName());
			}
			// Only names accepted by the pane's filter are listed; entries for which isDirectory() is
			// true go to dirList, the rest go to fileList and count toward totalSize.
			if (remotePane.matches(files[n].getName())) {
				if (files[n].isDirectory()) {
					dirList.add(files[n]);
				} else {
					totalSize += files[n].getSize();
					fileList.add(files[n]);
				}
			}
		}
		log.debug("Search time in doChangeContents thread: "
				+ NumberParser.elapsedTime());
	}

	/**
	 * Returns the number of files in the directory list. These are files that
	 * are not directories
	 * 
	 * @return the count of displayable files
	 */
	public final long getFileCount() {
		return fileList.size();
	}

	/**
	 * Starts the <code>FileLoadingThread</code> that loads the files of the
	 * current directory into <code>files</code>. The
	 * <code>FileLoadingThread</code> also triggers a repaint when it finishes
	 * the loading.
	 */
	public final void loadFiles(boolean fullListing) {
		// The directory is taken from the pane at call time, so a reload always targets the
		// directory shown now.
		FileEntry dir = (FileEntry) remotePane.currentDirectory;

		if (dir == null) { // directory not selected yet; ignore the request.
			return;
		}

		// Interrupting the previous loader makes it drop its result; bumping loadId also makes any
		// update it has already posted stale.
		if (loadThread != null) {
			loadThread.interrupt();
		}

		loadId++;
		loadThread = new FileLoadingThread(this, dir, loadId,
				fullListing);
		loadThread.start();
	}

	/**
	 * Fires the contents changed event of the ListDataListener interface.
	 */
	public final void notifyContentsChanged() {
		// With an empty model this fires the range 0 to -1.
		fireContentsChanged(this, 0, getSize() - 1);
	}

	/**
	 * Returns the number of files in the model.
	 * 
	 * @return an int designating the number of files in the model
	 */
	public int getSize() {
		// Guards only against a null array; otherwise the size is the filtered count, not
		// files.length.
		if (files == null) {
			return 0;
		} else {
			return fileList.size() + dirList.size();
		}
	}

	/**
	 * Returns the file at the specified index. Directories come first.
	 * 
	 * @param index
	 *            an int designating a file in the model
	 * @return the File object at that index
	 */
	public Object getElementAt(int index) {
		// Indices below the directory count map to directories; the rest are offset into the file
		// list. For example, with 3 directories, index 5 returns fileList element 2.
		if (index >= dirList.size()) {
			return fileList.get(index - dirList.size());
		} else {
			return dirList.get(index);
		}
	}

	/**
	 * Lock the current session
	 */
	public final synchronized FtpSession lockSession(FileEntry f, ErrorReporter rp) {
		// The session field doubles as a lock: a second caller gets null instead of waiting, so
		// every caller must handle a null return and release with unlockSession().
		if (session != null) {
			log
					.warn("Cannot lock the session. Current session is still in use.");
			return null;
		}

		// If open returns null the model stays unlocked.
		session = FtpSession.borrowSession(f, rp);
		return session;
	}

	/**
	 * Test whether the session has been locked
	 * 
	 * @return true if session has been locked
	 */
	public final boolean isSessionLocked() {
		// Not synchronized, so the answer may already be stale when the caller acts on it.
		if (session != null) {
			return true;
		}

		return false;
	}

	/**
	 * Release the lock on current session
	 */
	public final synchronized void unlockSession() {
		// Logs out and detaches the reporter before clearing the field, so a new lock cannot reuse
		// a half-closed session.
		if (session != null) {
			session.unlock();
			session.setOwnerPanel((ErrorReporter) null);
			session = null;
		} else {
			log.debug("Try to unlock a free null session");
		}
	}

	/**
	 * Launches the sorter thread
	 */
	public final void startSorting() {
		// As with searching, the previous sorter is interrupted so only the newest sort rebuilds
		// the lists.
		if (sortThread != null) {
			sortThread.interrupt();
		}

		sortId++;
		sortThread = new SortFilesThread(this, comparator, sortId);
		sortThread.start();
	}

	/**
	 * Connects to the FTP site with specified FileEntry (usually the root dir
	 * can be specified when the user is connected to the site)
	 */
	public final void startConnect(FileEntry f, boolean expandSql) {
		// Any running attempt is aborted and the pane is cleared before the new thread starts, so
		// only one connect thread updates the pane.
		abortConnect();

		if (remotePane != null) {
			remotePane.navigateTo( (FileEntry) null);
		}

		ConnectThread t = new ConnectThread(this, f, remotePane, expandSql);
		t.start();
		// Assigned only after start(); ConnectThread clears this field on exit only if it still
		// refers to itself.
		connectThread = t;
	}

	/**
	 * Tells the connect thread to abort the connect attempt
	 */
	public final void abortConnect() {
		if (connectThread != null) {
			connectThread.abort();
		}
	}
	
	/**
	 * Releases the session of the remote pane
	 * 
	 * @param f
	 *            file used to lock a session when none is active
	 */
	public final void disconnect(RemoteTab branch, FileEntry f) {
		String title = null;
		FtpSession s = null;

		// On a pane that is not remote, disconnecting only stops a pending connect attempt.
		if (!remotePane.isRemote()) {
			abortConnect(); // stop the currently active connection attempt
			return;
		}

		if (branch == null || !(branch instanceof RemoteTab)) {
			title = StringUtil
					.tran("The current pane is not a remote pane.");
			JOptionPane.showMessageDialog(remotePane, title,
					StringUtil.tran("Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// When no session is held, one is opened just so that it can be released.
		if ( (s = session) == null) {
			s = lockSession(f, branch);
		}

		if (s == null) {
			log.error("Cannot get current session in the disconnect.");
			return;
		}

		// The field is cleared without logout, because the session is handed to release() below
		// instead of unlockSession().
		if (session != null) {
			abortConnect();
			session = null;
		}

		FtpSession.garbageSession(s, false);
		return;
	}

	/**
	 * Move files in current remotepane to another remote directory.
	 */
	public final void moveFiles(final java.util.List sources,
			final java.util.List destinations) {
		Runnable runner = new Runnable() {
			public final void run() {
				// An empty source list does nothing; sources.get(0) below depends on at least one
				// entry.
				if (sources.size() <= 0) {
					return;
				}

				ProgressDialog progress = null;
				FileEntry currentDir = (FileEntry) getPane(
						RemoteFileModel.this).currentDirectory;
				FtpSession s = null;
				FileEntry f = (FileEntry) sources.get(0);

				// The dialog is shown before the session lock so the user sees activity while the
				// lock is being acquired.
				progress = new ProgressDialog(AppContext.getInstance().mainFrame, StringUtil.tran("Move to"), StringUtil.tran("Move"));
				progress.setDetailsVisible(false, true);
				progress.setVisible(true);
				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);

				// The first source decides which site the session is opened for.
				s = lockSession(f, getPane(RemoteFileModel.this));
				if (s == null) {
					String msg = "Failed to get a session connection to rename "
							+ f.getName();
					AppContext.getInstance().createItemPanel((ErrorReporter) null).error(msg);
					log.warn(msg);
					getPane(RemoteFileModel.this).setCursor(AppContext.defaultCursor);
					// This early return leaves the progress dialog open.
					return;
				}

				try {
					// Pairs sources and destinations by index and stops at the shorter list.
					for (int n = 0; n < sources.size() && n < destinations.size(); n++) {
						boolean renamed = false;
						FileEntry src = (FileEntry) sources.get(n);
						FileEntry dest = (FileEntry) destinations.get(n);
						/*
						 * Remove the destination directory from the cache so
						 * its listing is reloaded.
						 */
						FileListCache.getInstance()
								.removeCached(dest.getParentFile());

						progress.fileStarted(src);
						src.listener = progress;
						src.session = s;

						FileEntry3 destParent = src.getParentFile();
						if (destParent != null) {
							// The session must be in the source's parent for the rename; a failed
							// change skips only this pair.
							if (!src.changeDirectory(destParent.getPath())) {
								progress.addMessage(StringUtil.tran("Error") + " "
										+ src.getPath());
								continue;
							}
						}
						renamed = src.renameTo(dest);

						// The first failed rename stops the rest of the batch.
						if (!renamed) {
							break;
						}
					}

					progress.dispose();
				} catch (UserCanceledException e) {
					AppContext.getInstance().createItemPanel((ErrorReporter) null).error(e.getMessage());
					progress.cancel();
				} finally {
					unlockSession();
					getPane(RemoteFileModel.this)
							.setCursor(AppContext.defaultCursor);
				}

				// Navigation runs after the lock is released so the reload triggered by it can
				// take the session.
				getPane(RemoteFileModel.this).navigateTo(
						currentDir);
				getPane(RemoteFileModel.this)
						.refreshView();
			}
		};

		runInThread(runner);
	}

	/**
	 * Searches the given files and the contents of the given directories in a
	 * background thread.
	 * 
	 * @param search
	 *            The search dialog that shows the progress
	 * @param list
	 *            Files to search
	 * @param visitor
	 *            Visitor that receives the matches
	 * @param options
	 *            Search options
	 */
	public final void transferFiles(final FileSearchDialog search,
			final FileEntry3[] list, final FileVisitor visitor,
			final SearchOptions options) {
		// The search runs on its own thread; its fields are copied from the parameters in the
		// instance initializer.
		Thread runner = new Thread() {
			public FileEntry3[] searchList = null;

			public SearchOptions searchOptions = null;

			public FileVisitor searchVisitor = null;

			public FileSearchDialog searchDialog = null;
			{
				searchList = list;
				searchOptions = options;
				searchVisitor = visitor;
				searchDialog = search;
			}

			public final void run() {
				FileEntry currentDir = (FileEntry) getPane(
						RemoteFileModel.this).currentDirectory;

				FtpSession s = null;
				try {
					// The first entry picks the session, so an empty list throws and ends in the
					// generic catch below; a null session would also fail there.
					s = lockSession( (FileEntry) searchList[0],
							getPane(RemoteFileModel.this));
					for (int j = 0; j < searchList.length; j++) {
						FileEntry f = (FileEntry) searchList[j];
						f.session = s;
						f.listener = searchDialog;

						// Entries for which isDirectory() is true are entered and their listing
						// searched one level down; other entries are searched directly.
						if (f.isDirectory()) {
							if (f.changeDirectory(f.getPath())) {
								FileEntry3[] contents = null;
								contents = f.listFiles(true, true);
								if (contents != null) {
									for (int i = 0; i < contents.length; i++) {
										( (FileEntry) contents[i]).session = s;
										contents[i].listener = searchDialog;
										contents[i].search(searchVisitor, 0, searchOptions);
									}
								} else if (s.listeners != null) {
									s.listeners
											.error("Failed to retrieve the content of directory "
													+ f.getPath());
								}
							} else {
								// A directory that cannot be entered is skipped silently.
								continue;
							}
						} else {
							f.search(searchVisitor, 0, searchOptions);
						}
					}
				} catch (UserCanceledException e) {
					log.info(e.getMessage());
					AppContext.getInstance().createItemPanel((ErrorReporter) null).debug(
							e.getMessage());
				} catch (PatternSyntaxException e) {
					log.warn(e.getMessage());
					AppContext.getInstance().createItemPanel((ErrorReporter) null).error(e.getMessage());
				} catch (Exception e) {
					log.info(e.getMessage());
					AppContext.getInstance().createItemPanel((ErrorReporter) null).debug(
							e.getMessage());
				} finally {
					// The lock is released when held and the dialog always told the search ended,
					// even after an error.
					if (s != null) {
						unlockSession();
					}
					searchDialog.cancelSearch();
				}

				getPane(RemoteFileModel.this).navigateTo(
						currentDir);
			}
		};
		runner.start();
	}

	/**
	 * Lock the selected rows with the options chosen in the lock dialog
	 */
	public final void executeWithOptions() {
		Runnable runner = new Runnable() {
			public final void run() {
				int[] focusRows = getPane(RemoteFileModel.this).fileTable
						.getSelectedRows();
				FileEntry currentDir = (FileEntry) getPane(
						RemoteFileModel.this).currentDirectory;
				SiteProfile site = null;
				if (focusRows.length <= 0 || currentDir == null
						|| ( ( (site = (SiteProfile) currentDir.getSite()).protocol != 6) && (site.protocol != 7))) {
					return;
				}

				// Display lock dialog for the selected file
				LockDialog f = new LockDialog(AppContext.getInstance().mainFrame,
						currentDir);
				f.setVisible(true);
				FtpSession s = null;
				// The session is taken only after the dialog is confirmed, so it is not held while
				// the dialog is open.
				if (f.confirmed
						&& (s = lockSession(currentDir,
								getPane(RemoteFileModel.this))) != null) {
					getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);
				} else {
					return;
				}

				// Build the lock arguments
				String timeout = "-t"
						+ ( (f.expirationSeconds > 0) ? f.expirationSeconds
								: 120);
				String scope = "-s" + f.scope;
				String owner = null;
				// The owner argument is omitted when the owner is null or empty.
				if ( (f.owner != null) && !f.owner.equals("")) {
					owner = "-o" + f.owner;
				}

				try {
					// Rows are view indices of the table; any lock failure ends the whole batch
					// silently.
					for (int j = 0; j < focusRows.length; j++) {
						int row = focusRows[j];
						FileEntry one = (FileEntry) getPane(
								RemoteFileModel.this).fileTable
								.getValueAt(row, 0);
						((WebDavClient) s.client).lock(one.getPath(), timeout,
								scope, owner);
					}
				} catch (FtpException e) {
					return;
				} catch (IOException e) {
					return;
				} finally {
					unlockSession();
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
				}
			}
		};

		Thread releaser = new Thread(runner);
		releaser.start();
	}

	/**
	 * Unlock the selected rows
	 */
	public final void runOnSelectedRows() {
		Runnable runner = new Runnable() {
			public final void run() {
				int[] focusRows = getPane(RemoteFileModel.this).fileTable
						.getSelectedRows();
				FileEntry currentDir = (FileEntry) getPane(
						RemoteFileModel.this).currentDirectory;
				SiteProfile site = null;
				FtpSession s = null;
				if (focusRows.length <= 0
						|| currentDir == null
						|| ( ( (site = (SiteProfile) currentDir.getSite()).protocol != 6)
								&& (site.protocol != 7))
						|| ( (s = lockSession(currentDir,
								getPane(RemoteFileModel.this))) == null)) {
					return;
				}

				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);

				try {
					for (int j = 0; j < focusRows.length; j++) {
						int row = focusRows[j];
						FileEntry one = (FileEntry) getPane(
								RemoteFileModel.this).fileTable
								.getValueAt(row, 0);
						// The entry's description holds the owner of its lock (from the listing),
						// passed with the same "-o" prefix as the owner of a lock.
						String locktoken = (one.description != null) ? "-o" + one.description : null;
						((WebDavClient) s.client).unlock(one.getPath(),
								locktoken);
					}
				} catch (FtpException e) {
					return;
				} catch (IOException e) {
					return;
				} finally {
					unlockSession();
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
				}
			}

		};

		Thread releaser = new Thread(runner);
		releaser.start();
	}

	/**
	 * Discover the lock of the selected row
	 */
	public final void runOnCursorRow() {
		Runnable runner = new Runnable() {
			public final void run() {
				int focusRow = -1;
				FileEntry currentDir = null;
				SiteProfile site = null;
				FtpSession s = null;
				// Rows 0 and below are rejected, so a selection on the first row is ignored as
				// well as no selection.
				if ( (focusRow = getPane(RemoteFileModel.this).fileTable
						.getSelectedRow()) <= 0
						|| (currentDir = (FileEntry) getPane(
								RemoteFileModel.this).fileTable.getValueAt(
								focusRow, 0)) == null
						|| ( ( (site = (SiteProfile) currentDir.getSite()).protocol != 6)
								&& (site.protocol != 7))
						|| ( (s = lockSession(currentDir,
								getPane(RemoteFileModel.this))) == null)) {
					return;
				}

				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);
				try {
					((WebDavClient) s.client).discoverLock(currentDir
							.getPath());
				} catch (FtpException e) {
					return;
				} catch (IOException e) {
					return;
				} finally {
					unlockSession();
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
				}
			}
		};

		Thread releaser = new Thread(runner);
		releaser.start();
	}

	/**
	 * Delete the selected files, either through the transfer queue or directly
	 */
	public final void deleteSelected(final boolean showTransferPanel) {
		// Runs off the event thread because it can block on the confirmation dialog and on network
		// deletes.
		Thread worker = new Thread() {
			private boolean useTransferPanel = false;
			{
				useTransferPanel = showTransferPanel;
			}

			public final void run() {
				int focusRows[] = getPane(RemoteFileModel.this).fileTable
						.getSelectedRows();
				if (focusRows.length == 0) {
					log.debug("No file was selected to delete.");
					return; // relax
				}

				int row = -1;
				// The table model is asked by row index; null entries are dropped.
				java.util.List files = new Vector(focusRows.length);
				for (int n = 0; n < focusRows.length; n++) {
					row = focusRows[n];
					FileEntry f = (FileEntry) getPane(
							RemoteFileModel.this).fileTable.getModel()
							.getValueAt(row, 0);
					if (f != null) {
						files.add(f);
					}
				}

				String msg = "";
				// At most three names are listed in the prompt, with "..." when there are more.
				for (int i = 0; i < files.size() && i < 3; i++) {
					msg += "\n   " + ( (FileEntry3) files.get(i)).getName();
				}

				if (files.size() > 3) {
					msg += "\n   ...";
				}

				if (files.size() == 0) {
					return; // relax
				}

				// ask for user confirmation
				String msg2 = StringUtil.tran("Do you really want to PERMANENTLY delete")
						+ " "
						+ (files.size() == 1 ? ( (FileEntry3) files.get(0))
								.getName() + "?" : StringUtil.tran("these") + " "
								+ files.size() + " " + StringUtil.tran("file(s)/folder(s)") + "?"
								+ msg)
						+ "\n" + StringUtil.tran("Deleted files CANNOT be recovered") + "!";
				int answer = JOptionPane.showConfirmDialog(null, msg2, StringUtil.tran("Confirm"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				// A cancelled dialog also returns a value other than OK_OPTION, so closing it
				// deletes nothing.
				if (answer != JOptionPane.OK_OPTION) {
					return; // relax -- user cancelled option
				}

				TransferTask files2[] = null;
				// In queued mode each file becomes a task of transfer type 2 and is handed to the
				// transfer queue; nothing is deleted here.
				if (useTransferPanel) {
					java.util.List tmp = new Vector();
					for (int i = 0; i < files.size(); i++) {
						// create a new item with the existing FileEntry
						TransferTask[] item = { new TransferTask() };
						item[0].source = (FileEntry3) files.get(i);
						item[0].sourceEntry = getPane(
								RemoteFileModel.this);
						item[0].transferType = 2;
						tmp.add(item[0]);
					}

					files2 = new TransferTask[tmp.size()];
					tmp.toArray(files2);
					AppContext.getInstance()
							.scheduler.queue
							.appendItems(files2);
					return;
				}

				// set up and show progress dialog
				ProgressDialog progress = new ProgressDialog(AppContext.getInstance().mainFrame, StringUtil.tran("Delete"), StringUtil.tran("Deleting"));
				progress.setDetailsVisible(false, true);
				progress.setVisible(true);

				FileEntry currentDir = (FileEntry) getPane(
						RemoteFileModel.this).currentDirectory;

				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);
				// The session is taken for the site of the first file; if that fails, every file
				// is marked as an error in the dialog.
				FtpSession s = lockSession( (FileEntry) files.get(0),
						getPane(RemoteFileModel.this));
				java.util.List errors = new Vector();
				try {
					boolean success = true;
					for (int n = 0; n < files.size(); n++) {
						FileEntry f = (FileEntry) files.get(n);
						if (s == null) {
							progress.fileStarted(f);
							success = false;
							progress.addMessage(StringUtil.tran("Error") + " "
									+ f.getPath());
							continue;
						}

						progress.fileStarted(f);
						f.listener = progress;
						f.session = s;

						boolean deleted = false;
						FileEntry3 parent = f.getParentFile();
						if (parent == null) {
							// An entry with no parent is deleted without changing directory first.
							deleted = f.delete(); // deletion for root dir
						} else if (f.changeDirectory(parent.getPath())) {
							deleted = f.delete();
						} else {
							deleted = false;
						}

						// Failures are collected for a second pass through the session instead of
						// aborting the loop.
						if (!deleted) {
							errors.add(f);
						}
					}

					// Files that could not be deleted directly are deleted
					// through the session from the current directory
					FileEntry error = null;
					// The fallback runs from the current directory; the first failure ends it and
					// only that entry is reported.
					try {
						if (errors.size() > 0) {
							currentDir.session = s;
							currentDir
									.changeDirectory(currentDir.getPath());
							for (int n = 0; n < errors.size(); n++) {
								error = (FileEntry) errors.get(n);
								s.deleteFile(error);
							}
						}
					} catch (FtpException e) {
						success = false;
					} catch (IOException e) {
						success = false;
					}

					if (!success) {
						if (error != null
								&& AppContext.getInstance().createItemPanel(getPane(RemoteFileModel.this)) != null) {
							AppContext.getInstance().createItemPanel(
									getPane(RemoteFileModel.this)).error(
									"Failed to delete " + error.getName() + ".");
						}
					} else {
						// On success the dialog is closed and nulled so the cancel below skips it.
						progress.dispose();
						progress = null;
					}
				} catch (UserCanceledException e) {
					if (AppContext.getInstance().createItemPanel(getPane(RemoteFileModel.this)) != null) {
						AppContext.getInstance().createItemPanel(
								getPane(RemoteFileModel.this)).debug(
								e.getMessage());
					}
				}

				if (progress != null) {
					progress.cancel();
				}

				if (s != null) {
					unlockSession();
				}
				getPane(RemoteFileModel.this).setCursor(AppContext.defaultCursor);
				// The cache entry is dropped so that the reload fetches the listing from the
				// server.
				FileListCache.getInstance().removeCached(currentDir);

				// If the user moved elsewhere meanwhile, navigating back reloads; otherwise reload
				// in place.
				if (!currentDir
						.equals(getPane(RemoteFileModel.this).currentDirectory)) {
					getPane(RemoteFileModel.this).navigateTo(
							currentDir);
				} else {
					loadFiles(false);
				}
			}
		};
		worker.start();
	}

	/**
	 * Update the metadata of the given files
	 */
	public final void updateMetadata(final java.util.List files,
			final Map metadata, final MetadataStore options,
			final boolean replaceMetadata, final boolean recursive) {
		runInThread(new Runnable() {
			public final void run() {
				FileEntry currentDir = (FileEntry) getPane(
						RemoteFileModel.this).currentDirectory;
				ProgressDialog progress = new ProgressDialog(AppContext.getInstance().mainFrame, "Update Metadata", "Update Metadata");
				progress.setDetailsVisible(false, true);
				progress.setVisible(true);
				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);
				// The list must not be empty; the first entry picks the session, which may be
				// null.
				FileEntry3 first = (FileEntry3) files.get(0);
				FtpSession s = lockSession( (FileEntry) first,
						getPane(RemoteFileModel.this));
				boolean success = true;
				try {
					for (int n = 0; n < files.size(); n++) {
						FileEntry3 f = (FileEntry3) files.get(n);
						progress.fileStarted(f);
						f.listener = progress;
						((FileEntry) f).session = s;
						if (!((FileEntry) f).updateMetadata(metadata, options,
								replaceMetadata, recursive)) {
							if (AppContext.getInstance().createItemPanel(getPane(RemoteFileModel.this)) != null) {
								AppContext.getInstance().createItemPanel(
										getPane(RemoteFileModel.this)).error(
										"Failed to update metadata: " + f.getName() + ".");
							}
							// The error dialog is shown from this worker thread, not the event
							// thread.
							JOptionPane.showMessageDialog(getPane(RemoteFileModel.this),
									StringUtil.tran("Failed to update metadata") + ": " + f.getName(),
									StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
							success = false;
						}
					}

					if (success) {
						progress.dispose();
					} else {
						progress.cancel();
					}
				} catch (UserCanceledException e) {
					if (AppContext.getInstance().createItemPanel(getPane(RemoteFileModel.this)) != null) {
						AppContext.getInstance().createItemPanel(
								getPane(RemoteFileModel.this)).debug("User Aborted");
					}
					progress.cancel();
				} finally {
					if (s != null) {
						unlockSession();
					}
					getPane(RemoteFileModel.this).setCursor(AppContext.defaultCursor);
				}

				// The cache entry is dropped so that the listing is fetched again.
				FileListCache.getInstance().removeCached(currentDir);
				if (!currentDir
						.equals(getPane(RemoteFileModel.this).currentDirectory)) {
					getPane(RemoteFileModel.this).navigateTo(currentDir);
					return;
				}

				loadFiles(false);
			}
		});
	}

	/**
	 * Change the permissions of the given files
	 */
	public final void changePermissions(final java.util.List files,
			final TableDataSource permissions, final boolean recursive) {
		runInThread(new Runnable() {
			public final void run() {
				FileEntry currentDir = (FileEntry) getPane(
						RemoteFileModel.this).currentDirectory;
				ProgressDialog progress = new ProgressDialog(AppContext.getInstance().mainFrame, "CHMOD", "CHMOD");
				progress.setDetailsVisible(false, true);
				progress.setVisible(true);
				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);
				// The list must not be empty; the first entry selects the session.
				FileEntry3 first = (FileEntry3) files.get(0);
				FtpSession s = lockSession( (FileEntry) first,
						getPane(RemoteFileModel.this));
				boolean success = true;
				try {
					for (int n = 0; n < files.size(); n++) {
						FileEntry3 f = (FileEntry3) files.get(n);
						progress.fileStarted(f);
						f.listener = progress;
						((FileEntry) f).session = s;
						if (!f.chmod(permissions, recursive)) {
							if (AppContext.getInstance().createItemPanel(getPane(RemoteFileModel.this)) != null) {
								AppContext.getInstance().createItemPanel(
										getPane(RemoteFileModel.this)).error(
										"Failed to CHMOD " + f.getName() + ".");
							}
							JOptionPane.showMessageDialog(getPane(RemoteFileModel.this),
									StringUtil.tran("Failed to CHMOD") + ": " + f.getName(),
									StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
							success = false;
						}
					}

					if (success) {
						progress.dispose();
					} else {
						progress.cancel();
					}
				} catch (UserCanceledException e) {
					if (AppContext.getInstance().createItemPanel(getPane(RemoteFileModel.this)) != null) {
						AppContext.getInstance().createItemPanel(
								getPane(RemoteFileModel.this)).debug("User Aborted");
					}
					progress.cancel();
				} finally {
					if (s != null) {
						unlockSession();
					}
					getPane(RemoteFileModel.this).setCursor(AppContext.defaultCursor);
				}

				// The cache entry is dropped so that the new permissions appear after the reload.
				FileListCache.getInstance().removeCached(currentDir);
				if (!currentDir
						.equals(getPane(RemoteFileModel.this).currentDirectory)) {
					getPane(RemoteFileModel.this).navigateTo(currentDir);
					return;
				}

				loadFiles(false);
			}
		});
	}

	/**
	 * Sets the logging status of a bucket
	 * 
	 * @param bucket
	 * @param status
	 * @param isSource
	 */
	public final void setBucketLogging(final String bucket,
			final BucketLoggingStatus status, final boolean isSource) {
		runInThread(new Runnable() {
			public final void run() {
				// No pane or no current directory means nothing to apply the setting to.
				if (getPane(RemoteFileModel.this) == null
						|| getPane(RemoteFileModel.this).currentDirectory == null) {
					return;
				}

				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);
				FtpSession s = null;
				if ( (s = lockSession( (FileEntry) getPane(
						RemoteFileModel.this).currentDirectory,
						getPane(RemoteFileModel.this))) == null) {
					log
							.warn("Failed to get session in set bucket logging status");
					getPane(RemoteFileModel.this).setCursor(AppContext.defaultCursor);
					return;
				}

				try {
					s.setBucketLogging(bucket, status, isSource);
				} catch (FtpException e) {
					return;
				} catch (IOException e) {
					return;
				} finally {
					unlockSession();
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
				}
			}
		});
	}

	/**
	 * Print out the raw directory list of the current directory.
	 */
	public final void showRawListing() {
		// The directory is captured now, so the listing is of the directory at call time.
		final FileEntry dir;
		if ( (dir = (FileEntry) remotePane.currentDirectory) == null) {
			return;
		}

		runInThread(new Runnable() {
			public final void run() {
				getPane(RemoteFileModel.this)
						.setCursor(AppContext.waitCursor);
				String rlist = null;
				FtpSession session = lockSession(dir,
						getPane(RemoteFileModel.this));
				if (session == null) {
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
					return;
				}

				try {
					String listPath = null;
					// When the session is already in that directory, a null path is passed.
					if (!dir.getPath().equals(session.currentDir)) {
						rlist = session.getResponse(dir.getPath());
					} else {
						rlist = session.getResponse(listPath);
					}

					if (session.listeners != null) {
						String msg = "Raw Directory Content for \""
								+ dir.toString() + "\""
								+ System.getProperty("line.separator") + rlist;
						session.listeners.debug(msg);
					}
				} catch (Exception ex) {
					if (session.listeners != null) {
						session.listeners.error(ex.getMessage());
					}
					return;
				} finally {
					// The cursor is reset before the lock is released, the reverse of the other
					// workers.
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
					unlockSession();
				}

				return;
			}
		});
	}

	/**
	 * Transfers the given file through a session and reloads the listing on
	 * success.
	 */
	public final void setFileOnSession(FileEntry3 o, final ResourceRef resource) {
		final FileEntry f = (FileEntry) o;

		runInThread(new Runnable() {
			public final void run() {
				boolean doRefresh = false;
				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);
				// The session comes from the parent; if it cannot be locked, nothing is done.
				FtpSession s = lockSession( (FileEntry) f.getParentFile(),
						getPane(RemoteFileModel.this));
				if (s == null) {
					log.warn("Failed to get session in setFileOnSession");
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
					return;
				}
				try {
					// The session is moved to the pane's directory first so the transfer lands
					// where the user is looking.
					if (getPane(RemoteFileModel.this).currentDirectory != null
							&& !getPane(RemoteFileModel.this).currentDirectory
									.getPath().equals(s.currentDir)) {
						s.changeDirectory(getPane(RemoteFileModel.this).currentDirectory
								.getPath());
						s.getCurrentDirectory();
					}

					doRefresh = s.makeDirectory(f, resource);
					if (doRefresh) {
						getPane(RemoteFileModel.this).fileTable
								.clearSelection();
						getPane(RemoteFileModel.this).pendingFocus = f;
					}

					if (doRefresh) {
						// Reloads with fullListing set to true.
						loadFiles(true);
					}
				} catch (Exception ex) {
					if (s.listeners != null) {
						s.listeners.error(ex.getMessage());
					}
					return;
				} finally {
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
					unlockSession();
					// request focus to allow keyboard navigation after the
					// listing has been reloaded
					getPane(RemoteFileModel.this).fileTable
							.requestFocus();

				}
			}
		});
	}

	/**
	 * Change the current directory which is selected from FileTable.
	 * 
	 * @param f
	 *            the currently selected dir
	 */
	public final void changeDirectory(final FileEntry f) {
		new Thread() {
			public final void run() {
				boolean changed = false;
				FtpSession session = null;
				getPane(RemoteFileModel.this)
						.setCursor(AppContext.waitCursor);
				// If another operation holds the session, the change is dropped.
				if ( (session = lockSession(f, getPane(RemoteFileModel.this))) == null) {
					log.warn("Failed to get session in chdir");
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
					return;
				}

				f.session = session;
				FileEntry parent = (FileEntry) f.getParentFile();
				String s = null;
				// A relative step is enough only when the session is already in the parent shown
				// by the pane; otherwise the real path is used, falling back to the bare name.
				if (parent != null
						&& parent.equals(getPane(RemoteFileModel.this).currentDirectory)
						&& parent.getPath().equals(session.currentDir)) {
					s = f.getName();
				} else {
					try {
						s = f.getCanonicalPath();
					} catch (IOException e) {
						log.error(e.getMessage());
						s = f.getName();
					}
				}

				if (changed = f.changeDirectory(s)) {
					String currentDir = session.currentDir;
					// The lock is released before navigating, because navigation starts a loader
					// that needs the session.
					unlockSession();
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
					if (currentDir != null) {
						// The resolved entry is built from the server's actual current directory
						// and given type 2.
						FileEntry tmp = FileEntry.resolve(f, currentDir);
						tmp.setType((short) 2);
						getPane(RemoteFileModel.this).navigateTo(
								tmp, true);
					}
				} else {
					unlockSession();
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
					// On failure on the same site the pane goes back to its directory without a
					// reload; on another site the view is emptied and a directory change is
					// announced.
					if (getPane(RemoteFileModel.this).currentDirectory != null
							&& getPane(RemoteFileModel.this).currentDirectory
									.getSite().getName().equals(
											f.getSite().getName())) {
						getPane(RemoteFileModel.this).navigateTo(
								(FileEntry) getPane(RemoteFileModel.this).currentDirectory,
								false);
					} else {
						refreshList();
						getPane(RemoteFileModel.this).dispatchPropertyChange(new PropertyChangeEvent(
								getPane(RemoteFileModel.this),
								"directoryChanged",
								getPane(RemoteFileModel.this).currentDirectory,
								f));
					}
				}
			}
		}.start();
	}

	/**
	 * Refresh remote files on the connection pane.
	 * 
	 * @param files
	 *            the new listing of files
	 * @param currentdir
	 *            the directory of the listing
	 * @param stable
	 *            true to post a copy of the listing
	 * @param caching
	 *            true to sort the listing
	 */
	public final void setFiles(FileEntry3[] files, FileEntry currentdir,
			boolean stable, boolean caching) {
		// a worker's listing of another folder leaves the pane where it is
		if (Thread.currentThread() instanceof TransferThread && !currentdir.equals(remotePane.currentDirectory))
			return;
		// update remotely changed working directory
		remotePane.navigateTo(currentdir, false);
		// Bumping loadId makes updates posted by earlier loads stale.
		loadId++;

		// cancel the pending updates
		cancelTasks(pendingTasks);

		// With stable set, the array is copied so that later changes by the caller do not reach
		// the model.
		if (stable) {
			FileEntry3[] list = new FileEntry3[files.length];
			System.arraycopy(files, 0, list, 0, files.length);
			postTask(new FileListUpdateTask(this, list, 0, this.files, 0,
					loadId, caching));
		} else {
			postTask(new FileListUpdateTask(this, files, 0, this.files, 0,
					loadId, caching));
		}
	}

	/** Refresh contents of the tab with an empty list */
	public final void refreshList() {
		// A new id invalidates pending loads before the empty list is posted.
		loadId++;
		postTask(new FileListUpdateTask(this, new FileEntry3[0], 0,
				files, 0, loadId, false));
	}

	/**
	 * Sends raw commands in a non-blocking fashion to remote server, using
	 * existing connection if possible. Though list requests are silently
	 * serviced by refreshing the view
	 * 
	 * @param cmd
	 *            the raw command to be sent.
	 * @param requestedRefresh
	 *            true if desired to refresh the view - requires that site be
	 *            remote.
	 */
	public final void sendRawCommand(String cmd, boolean requestedRefresh) {
		String op = null;
		FileEntry3 dir;

		// Raw commands apply only to a remote pane that has a directory.
		if ( (dir = remotePane.currentDirectory) == null
				|| !remotePane.isRemote()) {
			return;
		}

		final SiteProfile site = (SiteProfile) dir.getSite();

		// The first space-separated token is the operation; the rest of the string, trimmed, is
		// its argument.
		StringTokenizer tokenizer = new StringTokenizer(cmd, " ");
		String cmdArgs1 = null;

		// anything parseable
		if (tokenizer.hasMoreTokens()) {
			op = tokenizer.nextToken();
			cmdArgs1 = cmd.substring(op.length()).trim();
		} else {
			return;
		}

		// "cd" and "CWD" are handled by navigation, not sent to the server.
		boolean isChdir = (op.equalsIgnoreCase("cd") || op
				.equalsIgnoreCase("CWD"));

		if (isChdir) {
			FileEntry newDir;
			if ( (newDir = FileEntry.resolve((FileEntry) dir, cmdArgs1)) != null) {
				remotePane.navigateTo(newDir);
			}

			return;
		}

		// list requests are serviced by reloading the view
		if (site.protocol != 5 && (op.equals("ls") || op.equalsIgnoreCase("list"))) {
			loadFiles(true);
			return;
		}

		final String command = cmd;
		final boolean refresh = requestedRefresh;
		Runnable runner = new Runnable() {
			public final void run() {
				FtpSession session;
				getPane(RemoteFileModel.this).setCursor(AppContext.waitCursor);

				if ( (session = lockSession((FileEntry) dir,
						getPane(RemoteFileModel.this))) == null) {
					log.warn("Failed to get session in sending raw command");
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
					return;
				}

				try {
					session.sendCommand(command);

					if (refresh) {
						loadFiles(true);
					}
				} catch (FtpException ex) {
					TextPaneLogger dialog;
					if ( (dialog = AppContext.getInstance().createItemPanel(
							getPane(RemoteFileModel.this))) != null) {
						dialog.error(ex.getMessage());
					}
					return;
				} catch (IOException ex) {
					TextPaneLogger dialog;
					if ( (dialog = AppContext.getInstance().createItemPanel(
							getPane(RemoteFileModel.this))) != null) {
						dialog.error(ex.getMessage());
					}
					return;
				} finally {
					unlockSession();
					getPane(RemoteFileModel.this).setCursor(
							AppContext.defaultCursor);
				}
			}
		};

		runInThread(runner);
	}

	/**
	 * Convenience method to execute a runnable in a separate thread
	 * 
	 * @param r
	 *            the runner thread
	 */
	public static void runInThread(Runnable r) {
		// Fire and forget: nothing waits for or joins the thread.
		Thread runner = new Thread(r);
		runner.start();
	}

	/**
	 * Add a new task to the queue; for updating the model in the AWT thread
	 */
	public final void postTask(Runnable task) {
		// The task is recorded before it is scheduled so that cancelTasks can invalidate it even
		// before it runs.
		pendingTasks.addElement(task);
		SwingUtilities.invokeLater(task);
	}

	/**
	 * Remove all pending tasks from the specified queue immediately
	 */
	public static void cancelTasks(Vector queue) {
		// Always removes index 0, emptying the queue; every element must be a FileListUpdateTask
		// or the cast throws.
		int n = 0;
		while (n < queue.size()) {
			FileListUpdateTask q = (FileListUpdateTask) queue.elementAt(n);
			q.cancel();
			queue.remove(n);
		}
	}

	/* getters and setters for the helper threads and tasks */
	public static RemoteTab getPane(RemoteFileModel m) {
		return m.remotePane;
	}

	public static FileEntry3[] getFiles(RemoteFileModel m) {
		return m.files;
	}

	public static Vector setFileList(RemoteFileModel m, Vector t) {
		m.fileList = t;
		return t;
	}

	public static Vector setDirList(RemoteFileModel m, Vector t) {
		m.dirList = t;
		return t;
	}

	public static Vector getDirList(RemoteFileModel m) {
		return m.dirList;
	}

	public static Vector getFileList(RemoteFileModel m) {
		return m.fileList;
	}

	public static int getLoadId(RemoteFileModel m) {
		return m.loadId;
	}

	public static FileEntry3[] setFiles(RemoteFileModel m, FileEntry3[] t) {
		m.files = t;
		return t;
	}

	public static long setTotalSize(RemoteFileModel m, long t) {
		m.totalSize = t;
		return t;
	}

} // end of RemoteFileModel
