package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote pane as the main window builds it (new RemoteTab(primary)): without a connection it
 * shows the bookmark tree in place of the table; connected to Apache FtpServer on 127.0.0.1, the
 * jobs of its menus that need no queue (QueueTest has those). Needs a display (run under xvfb-run).
 */
class RemoteTabTest {

	/**
	 * One server root is shared by all tests. Each test works in a folder name of its own.
	 */
	@TempDir
	static File ftpHome;
	static FtpServer server;
	static SiteProfile site;

	@BeforeAll
	static void startProgramAndServer() throws Exception {
		ProgramHome.start();
		// A free port is chosen per run, and the site profile takes the same port.
		int port = LoopbackFtp.freePort();
		server = LoopbackFtp.start(ftpHome, port);
		site = LoopbackFtp.site(port);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	static Component visibleCard(RemoteTab tab) {
		for (Component c : tab.cards.getComponents())
			if (c.isVisible())
				return c;
		return null;
	}

	/**
	 * The remote pane of the main window (made here unless the test has one), connected to the site
	 * at the path as Connect in the site manager does it.
	 */
	static RemoteTab connect(SiteProfile site, String path) throws Exception {
		AtomicReference<RemoteTab> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			// The main window is built once and kept for later tests. Each connect resets the
			// pane's session instead of making a new window.
			if (AppContext.getInstance().mainPanel == null) {
				javax.swing.JFrame frame = new javax.swing.JFrame();
				new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
				frame.setVisible(true);
			}
			// Tab 0 of the secondary tabs is the remote pane.
			ref.set((RemoteTab) AppContext.getInstance().mainPanel.secondaryTabs.getComponentAt(0));
			ref.get().resetSession();
			ref.get().connectTo(FileEntry.forSite(site, path), false);
		});
		RemoteTab tab = ref.get();
		// The row count must be above zero because even an empty connected folder lists its ".."
		// row.
		LocalTabTest.waitFor(() -> tab.isConnected() && tab.getCurrentDirectory() != null && tab.fileTable.getRowCount() > 0);
		return tab;
	}

	/** Selects the row of the name and clicks the item at the path in the pane's popup, as a right click shows it. */
	static void click(BrowserTab tab, String name, String... path) throws Exception {
		// A null name clicks the menu with no row selected.
		LocalTabTest.waitFor(() -> name == null || rowOf(tab, name) > 0);
		LocalTabTest.run(() -> {
			if (name != null)
				tab.fileTable.setRowSelectionInterval(rowOf(tab, name), rowOf(tab, name));
			// The pane is made the selected site before the menu state is refreshed, so the items
			// are enabled for this pane.
			AppContext.getInstance().setSelectedSite(tab);
			tab.refreshMenuState();
			LocalTabTest.item(tab.contextMenu, path).doClick();
		});
	}

	static int rowOf(BrowserTab tab, String name) {
		for (int i = 0; i < tab.fileTable.getRowCount(); i++)
			if (tab.fileTable.getValueAt(i, 0) instanceof FileEntry3 && name.equals(((FileEntry3) tab.fileTable.getValueAt(i, 0)).getName()))
				return i;
		return -1;
	}

	/** The pane's entry with this name, null while it is not listed (on the Swing thread). */
	static FileEntry entry(RemoteTab tab, String name) {
		int row = rowOf(tab, name);
		// Row 0 is the ".." row, so a name found there does not count. rowOf gives -1 for a name
		// not listed, which also yields null.
		return row > 0 ? (FileEntry) tab.fileTable.getValueAt(row, 0) : null;
	}

	/** The attributes column of the entry with this name (on the Swing thread). */
	static String attributes(RemoteTab tab, String name) {
		FileEntry entry = entry(tab, name);
		return entry == null ? null : entry.getPermissions();
	}

	/** Selects the entries by name and opens Properties (Alt+Enter) on them. */
	static PropertiesDialog properties(RemoteTab tab, String... names) throws Exception {
		// Waits only for the last name, taking it that the listing that shows it shows the earlier
		// names too.
		LocalTabTest.waitFor(() -> entry(tab, names[names.length - 1]) != null);
		LocalTabTest.run(() -> {
			tab.fileTable.clearSelection();
			// Starts at row 1 so the ".." row is never selected along with the named entries.
			for (int row = 1; row < tab.fileTable.getRowCount(); row++)
				if (java.util.Arrays.asList(names).contains(((FileEntry) tab.fileTable.getValueAt(row, 0)).getName()))
					tab.fileTable.addRowSelectionInterval(row, row);
			new PropertiesAction(tab, false).actionPerformed(null);
		});
		LocalTabTest.waitFor(() -> dialog(PropertiesDialog.class) != null);
		return dialog(PropertiesDialog.class);
	}

	static <T extends java.awt.Window> T dialog(Class<T> type) {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	/** The message box showing with this title, null while there is none. */
	static javax.swing.JOptionPane message(String title) {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof javax.swing.JDialog && w.isShowing() && title.equals(((javax.swing.JDialog) w).getTitle())
					&& optionPane((java.awt.Container) w) != null)
				return optionPane((java.awt.Container) w);
		return null;
	}

	/**
	 * Depth-first search; returns the first option pane found, or null if there is none.
	 */
	static javax.swing.JOptionPane optionPane(java.awt.Container c) {
		for (Component child : c.getComponents()) {
			javax.swing.JOptionPane pane = child instanceof javax.swing.JOptionPane ? (javax.swing.JOptionPane) child
					: child instanceof java.awt.Container ? optionPane((java.awt.Container) child) : null;
			if (pane != null)
				return pane;
		}
		return null;
	}

	@Test
	void notConnectedShowsTheSitesAndConnectedShowsTheFiles() throws Exception {
		AtomicReference<RemoteTab> ref = new AtomicReference<>();
		// A pane built on its own, outside the main window, with no session.
		SwingUtilities.invokeAndWait(() -> ref.set(new RemoteTab(false)));
		RemoteTab tab = ref.get();
		assertFalse(tab.isConnected());
		assertFalse(tab.isReady());
		assertSame(tab.siteActionPanel, visibleCard(tab));
		// the table is empty, ".." row included, while there is no session
		assertTrue(tab.fileTable.getRowCount() == 0);

		// what the connect thread reports once the session is up
		SwingUtilities.invokeAndWait(() -> tab.setConnected(true));
		assertSame(tab.scrollPane, visibleCard(tab));
		SwingUtilities.invokeAndWait(() -> tab.setConnected(false));
		assertSame(tab.siteActionPanel, visibleCard(tab));
	}

	/** Queues the local file or folder for the pane's folder and waits until the queue is done. */
	static void upload(RemoteTab tab, File file) throws Exception {
		// the pane's first listing is in: the one login a site allows is free for the queue
		LocalTabTest.waitFor(() -> tab.fileModel.getSize() > 0);
		DownloadQueue queue = AppContext.getInstance().scheduler;
		SwingUtilities.invokeAndWait(() -> queue.transferFiles(new FileEntry3[] { FileEntry3.fromFile(file) }, null,
				tab.getCurrentDirectory(), tab, 0));
		QueueTest.waitFor(() -> {
			// Locked on the queue because the transfer worker changes its items from another
			// thread.
			synchronized (queue.queue) {
				return queue.queue.items.isEmpty();
			}
		});
	}

	@Test
	void siteWithoutRemotePathOpensAtTheLoginFolderWithAbsolutePaths() throws Exception {
		new File(ftpHome, "sub").mkdir();
		// the site's remote path, empty here
		RemoteTab tab = connect(site, site.remotePath);
		assertEquals("/", tab.getCurrentDirectory().getPath());
		// what is queued from here names the file from the root, not from the server's folder of the moment
		assertEquals("/sub", FileEntry3.resolve(tab.getCurrentDirectory(), "sub").getPath());

		// Tools > Add Batch Download... takes the connected pane's site from the site table
		AppContext.getInstance().siteProfiles.put(site.getSiteKey(), site);
		AtomicReference<Object> chosen = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			AppContext.getInstance().setSelectedSite(tab);
			try {
				// Reads the dialog's private site field, which has no getter.
				java.lang.reflect.Field f = BatchDownloadDialog.class.getDeclaredField("site");
				f.setAccessible(true);
				chosen.set(f.get(new BatchDownloadDialog(AppContext.getInstance().mainFrame)));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		assertSame(site, chosen.get());
	}

	@Test
	void savedPathsAreKeptInTheSiteListAndOpenAtTheNextConnect(@TempDir File local) throws Exception {
		new File(ftpHome, "start").mkdir();
		// A separate profile on the same port, added to the quick list, so the saved paths have a
		// site record of their own to go into.
		SiteProfile listed = LoopbackFtp.site(site.getPort());
		LocalTabTest.run(() -> BookmarkManager.getInstance().addSiteToQuick(listed));
		RemoteTab tab = connect(listed, "/start");
		BrowserTab left = (BrowserTab) AppContext.getInstance().mainPanel.primaryTabs.getComponentAt(0);
		LocalTabTest.run(() -> left.changeDirectory(FileEntry3.fromFile(local)));
		click(tab, null, "Save Remote Path");
		click(left, null, "Save Local Path");
		SiteProfile saved = null;
		// Reads the sites file back from disk, so only what was written there counts.
		for (Object node : BookmarkManager.load(BookmarkManager.defaultSitesFile()).getAllSites())
			if (((SiteNode) node).getKey().equals(listed.getKey()))
				saved = SiteProfile.fromRecord((SiteNode) node);
		assertEquals("/start", saved.remotePath);
		assertEquals(local.getCanonicalPath(), new File(saved.localPath).getCanonicalPath());

		// the next connect, from the pane's Connect button
		LocalTabTest.run(() -> {
			tab.disconnect();
			// The local pane is moved away first. Its return to the saved local folder then shows
			// that the next connect applied it.
			left.changeDirectory(FileEntry3.fromFile(ftpHome));
			tab.refreshSessionMenu();
			LocalTabTest.item(tab.sessionMenu, listed.getName()).doClick();
		});
		LocalTabTest.waitFor(() -> tab.isConnected() && tab.getCurrentDirectory() != null
				&& "/start".equals(tab.getCurrentDirectory().getPath())
				&& local.getCanonicalFile().equals(left.getCurrentDirectory().toFile().getCanonicalFile()));
	}

	@Test
	void reconnectInTheConnectMenuOpensTheLastFolderOfTheSiteAgain() throws Exception {
		new File(ftpHome, "last").mkdir();
		RemoteTab tab = connect(site, "/last");
		LocalTabTest.run(() -> {
			tab.disconnect();
			tab.refreshSessionMenu();
			LocalTabTest.item(tab.sessionMenu, "Reconnect: " + site.getName()).doClick();
		});
		LocalTabTest.waitFor(() -> tab.isConnected() && tab.getCurrentDirectory() != null && "/last".equals(tab.getCurrentDirectory().getPath()));
	}

	/**
	 * Rename on newdir, a name typed without Enter while an upload of folder aaa into the pane's folder
	 * ends: the worker's listing moves the rows under the editor, and the next click renames no other
	 * entry.
	 */
	@Test
	void renameLeftOpenWhileTheListingIsReplacedRenamesNoOtherEntry(@TempDir File local) throws Exception {
		File ren = new File(ftpHome, "ren");
		new File(ren, "newdir").mkdirs();
		new File(ren, "pub").mkdirs();
		new File(local, "aaa").mkdir();
		RemoteTab tab = connect(site, "/ren");
		click(tab, "newdir", "Rename");
		LocalTabTest.waitFor(() -> tab.fileTable.isEditing() && tab.fileTable.getEditorComponent().isFocusOwner());
		LocalTabTest.run(() -> ((javax.swing.text.JTextComponent) tab.fileTable.getEditorComponent()).setText("renamed"));
		upload(tab, new File(local, "aaa"));
		// The uploaded folder appears at row 1, just under "..". The rows below it shift while the
		// rename editor is still open over newdir's old row.
		LocalTabTest.waitFor(() -> rowOf(tab, "aaa") == 1);
		// Clicking another row ends the edit. The renamed text must go to newdir or nowhere, not
		// to whatever row now sits under the editor.
		LocalTabTest.run(() -> LocalTabTest.click(tab.fileTable, tab.fileTable.getCellRect(rowOf(tab, "pub"), 1, true).getLocation(), 1));
		LocalTabTest.waitFor(() -> !tab.fileTable.isEditing());
		// Checks for two seconds, 100 ms apart, so a rename that reaches the server late still
		// fails the test.
		for (int i = 0; i < 20; i++, Thread.sleep(100))
			assertTrue(new File(ren, "aaa").isDirectory() && new File(ren, "pub").isDirectory());
	}

	@Test
	void refreshListsTheFolderAgainFromTheServer() throws Exception {
		new File(ftpHome, "old").mkdir();
		RemoteTab tab = connect(site, "/");
		LocalTabTest.waitFor(() -> rowOf(tab, "old") > 0);
		// a change on the server behind the program's back, then the pane's Refresh
		new File(ftpHome, "made").mkdir();
		SwingUtilities.invokeAndWait(() -> new RefreshAction(tab).actionPerformed(null));
		LocalTabTest.waitFor(() -> rowOf(tab, "made") > 0);
	}

	@Test
	void folderUploadLeavesThePaneWhereItWas(@TempDir File local) throws Exception {
		byte[] data = QueueTest.write(new File(local, "up/inner/deep.txt"), 10);
		new File(ftpHome, "old").mkdir();
		RemoteTab tab = connect(site, "/");
		upload(tab, new File(local, "up"));
		assertArrayEquals(data, QueueTest.read(new File(ftpHome, "up/inner/deep.txt")));
		// The path is checked before and after the worker's listing arrives, because either one
		// could move the pane.
		assertEquals("/", tab.getCurrentDirectory().getPath());
		// the worker's listing of the pane's own folder, when it goes idle, still shows there
		LocalTabTest.waitFor(() -> rowOf(tab, "up") > 0);
		assertEquals("/", tab.getCurrentDirectory().getPath());
	}

	@Test
	void afterTransfersDisconnectAndConnectAgainListsTheSite(@TempDir File local) throws Exception {
		QueueTest.write(new File(local, "sent.bin"), 1000);
		new File(ftpHome, "old").mkdir();
		RemoteTab tab = connect(site, "/");
		upload(tab, new File(local, "sent.bin"));
		SwingUtilities.invokeAndWait(() -> new DisconnectAction(tab).actionPerformed(null));
		assertFalse(tab.isConnected());
		// Connect from the site list, which takes the active remote pane
		SwingUtilities.invokeAndWait(() -> new ConnectSiteAction(tab, site).actionPerformed(null));
		// The connect runs off the Swing thread, so the test polls for it.
		QueueTest.waitFor(() -> tab.isConnected());
		LocalTabTest.waitFor(() -> rowOf(tab, "sent.bin") > 0);
	}
}
