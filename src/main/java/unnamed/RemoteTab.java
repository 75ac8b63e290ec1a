package unnamed;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import resources.bundle.StringUtil;

/**
 * The remote file pane: connects to a site through RemoteFileModel and lists its directories.
 * While it is not connected it shows the bookmark tree (SiteActionPanel) in place of the table.
 */
public class RemoteTab extends BrowserTab
{
	public RemoteFileModel fileModel = null;

	public ParentRowTableModel tableModel = null;

	/** The site profile of the connection, null when not connected. */
	public SiteProfile connection = null;

	public FtpSession activeSession = null;

	/** Set while the session is to be kept although the tab lets it go. */
	public boolean keepSession = false;

	/** A disabled tab is not offered as the active remote tab. */
	public boolean disabled = false;

	/** The transfer thread this tab is bundled with, if any. */
	public TransferThread bundledThread = null;

	public SiteActionPanel siteActionPanel = null;

	public JPanel cards = null;

	public int sortColumn = 0;
	public boolean sortAscending = true;

	// counters of the selection, kept by SelectionListener and updateStatus
	public int selectedRow = 0;
	public int selectedCount = 0;
	public long selectedSize = 0;
	public int firstSelectedRow = 0;
	public int folderCount = 0;
	public int fileCount = 0;
	public long totalSize = 0;
	public boolean threaded = false;
	public long lastUpdate = 0;

	public RemoteTab(boolean primary)
	{
		super(primary, true);
		fileModel = new RemoteFileModel(this, new ColumnComparator(0, true));
		tableModel = new ParentRowTableModel(this);
		buildPanel(tableModel);
		// The listener keeps the selection counters below up to date.
		selectionModel.addListSelectionListener(new SelectionListener(this, statusLabel, selectionModel));
		// the table and the site list share the centre
		remove(scrollPane);
		siteActionPanel = new SiteActionPanel(this);
		cards = new JPanel(new CardLayout());
		cards.add(siteActionPanel, "sites");
		// The card names "sites" and "files" must match the ones setConnected shows.
		cards.add(scrollPane, "files");
		add(cards, java.awt.BorderLayout.CENTER);
		// Starts on the site list; the tab counts as connected only after a session reports it.
		setConnected(false);
	}

	public static SortableTable getTable(RemoteTab owner)
	{
		return owner.fileTable;
	}

	/** The session the tab connected with, null while it is not connected. */
	public FtpSession getSession()
	{
		return activeSession;
	}

	public FtpSession getRemoteSession()
	{
		return fileModel.session;
	}

	public int getCurrentIndex()
	{
		return AppContext.getInstance().tabs == null ? -1 : AppContext.getInstance().tabs.indexOf(this);
	}

	// --- connection

	/** The Connect button: the site manager opens, from which a site is connected here. */
	public void connect()
	{
		AppContext.getInstance().setSelectedSite(this);
		new SiteManagerDialog(AppContext.getInstance().mainFrame).setVisible(true);
	}

	/** Connects to the site of the entry and lists the entry's directory. */
	public void connectTo(FileEntry3 entry, boolean reconnect)
	{
		if (entry == null)
			return;
		// For other site types connection keeps its earlier value, while site is always replaced.
		if (entry.getSite() instanceof SiteProfile)
			connection = (SiteProfile) entry.getSite();
		site = entry.getSite();
		// Set before startConnect so that navigateTo, isBusy and canReconnect treat the tab as
		// busy connecting.
		connecting = true;
		// the site's local start folder (Save Local Path) opens in the local pane beside it
		if (!reconnect && connection != null && connection.localPath != null && connection.localPath.length() > 0
				&& getOtherTab() instanceof DirectorySearchHost)
			((BrowserTab) getOtherTab()).changeDirectory(connection.localPath);
		refreshMenuState();
		FileEntry file = (FileEntry) entry;
		// a site without a remote path starts at its root, which a new connect replaces by the
		// login folder (so that paths below it are absolute)
		if (file.getPath() == null || file.getPath().length() == 0)
			file = (FileEntry) file.root();
		fileModel.startConnect(file, !reconnect);
	}

	/** Lets the current session go before another site is connected in this tab. */
	public void resetSession()
	{
		if (connected || connecting)
			disconnect();
	}

	public void disconnect()
	{
		// The bundle is released first, whether the tab is connected or still connecting.
		if (bundledThread != null)
			bundledThread.unbundle();
		// A live connection is closed at the current directory; a pending one is aborted instead.
		if (connected)
			fileModel.disconnect(this, (FileEntry) currentDirectory);
		else
			fileModel.abortConnect();
		setConnected(false);
		// A null entry empties the path field and the list, whatever reload says.
		navigateTo((FileEntry3) null, false);
	}

	/** The session tells the tab that it connected or lost the connection. */
	public void setConnectionState(final boolean state)
	{
		// setConnected changes Swing components, so it always runs on the event dispatch thread,
		// whichever thread reports.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setConnected(state);
			}
		});
	}

	public void setConnected(boolean state)
	{
		connected = state;
		// Any report ends the connecting phase, whether the connect succeeded or failed.
		connecting = false;
		if (!state)
		{
			// Once the connection is lost, getSession returns null and a new connect must set the
			// profile again.
			connection = null;
			activeSession = null;
		}
		((CardLayout) cards.getLayout()).show(cards, state ? "files" : "sites");
		focusComponent = state ? (javax.swing.JComponent) fileTable : (javax.swing.JComponent) siteActionPanel;
		refreshMenuState();
		revalidate();
		repaint();
	}

	/** A lost connection is reported and followed while the tab holds it. */
	public boolean canReconnect()
	{
		return connected || connecting;
	}

	/** Bundles the tab with a transfer thread; a tab takes one thread at a time. */
	public boolean attach(TransferThread thread)
	{
		// Attaching the same thread again succeeds; a different thread is refused until
		// setBundleLocked(false) clears the bundle.
		if (bundledThread != null && bundledThread != thread)
			return false;
		bundledThread = thread;
		return true;
	}

	public void setBundleLocked(boolean locked)
	{
		// Locking does nothing; only unlocking releases the bundled thread.
		if (!locked)
			bundledThread = null;
	}

	public boolean isBusy()
	{
		return bundledThread != null || connecting;
	}

	public boolean isReady()
	{
		return connected && currentDirectory != null;
	}

	// --- navigation

	public void navigateTo(FileEntry3 directory)
	{
		navigateTo(directory, true);
	}

	/**
	 * Makes the entry the current directory; with reload its listing is fetched. A null entry
	 * empties the pane.
	 */
	public void navigateTo(FileEntry3 directory, boolean reload)
	{
		if (directory == null)
		{
			currentDirectory = null;
			if (pathField != null)
				pathField.setText("");
			fileModel.refreshList();
			return;
		}
		// Without reload, a tab that is not connected just shows the entry and fetches nothing.
		if (reload && !connected && !connecting)
		{
			// an entry given to a tab that is not connected is a site to connect to
			connectTo(directory, false);
			return;
		}
		directoryShown(directory);
		if (reload)
			fileModel.loadFiles(false);
	}

	public void changeDirectory(FileEntry3 directory)
	{
		if (directory == null || !connected)
			return;
		fileModel.changeDirectory((FileEntry) directory);
	}

	public FileEntry3 resolvePath(String path)
	{
		if (currentDirectory == null)
			return null;
		return FileEntry.resolve((FileEntry) currentDirectory, path);
	}

	public String bookmarkOf(FileEntry3 dir)
	{
		return dir.getUrl(false, false);
	}

	public void changeDirectory(String path)
	{
		// A URL typed while not connected starts a connection; indexOf > 0 requires a scheme
		// before "://".
		if (path != null && path.indexOf("://") > 0 && !connected)
		{
			SiteProfile profile = SiteProfile.createNew();
			try
			{
				profile.parseUrl(path);
			}
			catch (Exception ex)
			{
				// A URL that does not parse is only reported in the status line, and nothing
				// connects.
				setStatus(ex.getMessage());
				return;
			}
			connectTo(FileEntry.forSite(profile, profile.remotePath), false);
			return;
		}
		// A path equal to the URL of a visited directory reuses that history entry.
		for (int i = 0; path != null && i < history.size(); i++)
		{
			FileEntry3 visited = (FileEntry3) history.get(i);
			if (path.equals(visited.getUrl(false, false)))
			{
				changeDirectory(visited);
				return;
			}
		}
		super.changeDirectory(path);
	}

	/** A bookmark of this site (its URL) names a folder here while connected. */
	public FileEntry3 bookmarkTarget(String mark)
	{
		String url = connected && site instanceof SiteProfile ? ((SiteProfile) site).buildUrl(false, false) : null;
		if (url == null || !mark.startsWith(url + "/") || currentDirectory == null)
			return null;
		// The rest of the mark starts with "/" and is resolved against the current directory.
		FileEntry dir = FileEntry.resolve((FileEntry) currentDirectory, mark.substring(url.length()));
		// The result is given type 2 without asking the server.
		dir.setType((short) 2);
		return dir;
	}

	/** Moves on the server (a rename), or through the queue in queue mode. */
	public void moveFiles(FileEntry3 files[], FileEntry3 dir, boolean queueMode)
	{
		java.util.List targets = new java.util.Vector();
		for (int i = 0; i < files.length; i++)
		{
			TransferTask task = new TransferTask();
			task.transferType = 8;
			task.source = files[i];
			task.target = FileEntry3.resolve(dir, files[i].getName());
			// This tab is both source and target, so the move stays on this server.
			task.sourceEntry = task.targetEntry = this;
			// Queue mode collects whole tasks; direct mode collects only the target entries, in
			// the same order as files.
			targets.add(queueMode ? (Object) task : task.target);
		}
		if (queueMode)
			AppContext.getInstance().scheduler.queue.appendItems(targets.toArray());
		else
		{
			FileListCache.getInstance().removeCached(currentDirectory); // the folder they leave is listed again
			fileModel.moveFiles(java.util.Arrays.asList(files), targets);
		}
	}

	public void openContainingFolder(FileEntry3 folder)
	{
		changeDirectory(folder);
	}

	public void refresh()
	{
		if (!connected || currentDirectory == null)
			return;
		// The row under the cursor gets the focus again after the reload.
		FileEntry3 cursor = getCursorEntry();
		if (cursor != null)
			pendingFocus = cursor;
		fileModel.loadFiles(true);
	}

	/** Reloads the pane when the entry is the directory it shows. */
	public void refreshEntry(FileEntry3 entry)
	{
		if (entry != null && entry.equals(currentDirectory))
			refresh();
	}

	public void refreshView()
	{
		updateStatus();
		fileTable.repaint();
	}

	public void dispatchPropertyChange(PropertyChangeEvent event)
	{
		firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
	}

	public void applyFilter()
	{
		typeAheadRow = 0;
		fileModel.startSearchThread();
	}

	public void sortByColumn(int modelColumn)
	{
		if (modelColumn == sortColumn)
			sortAscending = !sortAscending;
		else
			sortAscending = true;
		sortColumn = modelColumn;
		tableModel.sort(modelColumn, sortAscending);
	}

	// --- file jobs

	public void createEntry(final FileEntry3 directory, String name, final String template)
	{
		// A null directory means the current one.
		final FileEntry3 dir = directory != null ? directory : currentDirectory;
		if (dir == null || !connected)
			return;
		final String entryName = (String) JOptionPane.showInputDialog(this, StringUtil.tran("Name") + ":", name,
				JOptionPane.PLAIN_MESSAGE, null, null, template == null ? StringUtil.tran("New Folder") : StringUtil.tran("New File") + ".txt");
		// Cancel gives null, and blank names are refused too; the name is trimmed before use.
		if (entryName == null || entryName.trim().length() == 0)
			return;
		// The server work runs off the event thread.
		RemoteFileModel.runInThread(new Runnable()
		{
			public void run()
			{
				FtpSession session = fileModel.lockSession((FileEntry) dir, RemoteTab.this);
				// Null when no session can be had; nothing is created then.
				if (session == null)
					return;
				FileEntry entry = FileEntry.resolve((FileEntry) dir, entryName.trim());
				entry.session = session;
				try
				{
					if (template == null)
					{
						entry.makeDirectory(null);
					}
					else
					{
						OutputStream out = entry.openOutput();
						// The template text is written in the view encoding.
						out.write(template.getBytes(GlobalOptions.getInstance().viewEncoding));
						out.close();
					}
					pendingFocus = entry;
				}
				catch (Exception ex)
				{
					// A failure is only logged; the listing is reloaded anyway.
					LOG.error(ex.getMessage());
				}
				finally
				{
					// The session is unlocked in every case, including when the create fails.
					fileModel.unlockSession();
				}
				fileModel.loadFiles(true);
			}
		});
	}

	public void deleteFiles(boolean queueMode)
	{
		fileModel.deleteSelected(queueMode);
	}

	/** Properties of remote entries also change their permissions, S3 metadata and bucket logging. */
	public void showProperties(boolean queueMode)
	{
		FileEntry3 entries[] = getSelectedEntries();
		if (entries.length > 0 && connected)
			PropertiesDialog.open(this, entries);
	}

	public void showRawDirectory()
	{
		fileModel.showRawListing();
	}

	public void updateStatus()
	{
		folderCount = fileModel.getDirCount();
		// The file count is narrowed to int.
		fileCount = (int) fileModel.getFileCount();
		totalSize = fileModel.totalSize;
		setStatus(folderCount + " " + StringUtil.tran("Folders") + ", " + fileCount + " " + StringUtil.tran("Files") + " ("
				+ AppUtils.formatByteSize(totalSize) + ")");
	}
}
