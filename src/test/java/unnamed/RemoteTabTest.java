package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote pane as the main window builds it (new RemoteTab(primary)): without a connection it
 * shows the bookmark tree in place of the table. Needs a display (run under xvfb-run).
 */
class RemoteTabTest {

	@BeforeAll
	static void loadResources() {
		AppContext.loadResources();
		AppContext.loadSettings();
	}

	static Component visibleCard(RemoteTab tab) {
		for (Component c : tab.cards.getComponents())
			if (c.isVisible())
				return c;
		return null;
	}

	@Test
	void notConnectedShowsTheSitesAndConnectedShowsTheFiles() throws Exception {
		AtomicReference<RemoteTab> ref = new AtomicReference<>();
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

	@TempDir
	File home;

	@TempDir
	File local;

	FtpServer server;

	/** Apache FtpServer on the test's home, which holds one folder; it stops after the test. */
	SiteProfile site() throws Exception {
		new File(home, "old").mkdir();
		int port = LoopbackFtp.freePort();
		server = LoopbackFtp.start(home, port);
		return LoopbackFtp.site(port);
	}

	@AfterEach
	void stopServer() {
		if (server != null)
			server.stop();
	}

	/**
	 * The remote pane of a freshly started main window, connected as the site manager's Connect
	 * does it: the site's remote path, empty here.
	 */
	static RemoteTab connectedPane(SiteProfile site) throws Exception {
		ProgramHome.start();
		AtomicReference<RemoteTab> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			MainFrame main = new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
			frame.setVisible(true);
			ref.set((RemoteTab) main.secondaryTabs.getComponentAt(0));
			ref.get().connectTo(FileEntry.forSite(site, site.remotePath), false);
		});
		RemoteTab tab = ref.get();
		QueueTest.waitFor(() -> tab.getCurrentDirectory() != null && tab.isConnected());
		// its first listing is in (the home is never empty): the one login a site allows is free
		// for the queue
		QueueTest.waitFor(() -> tab.fileModel.getSize() > 0);
		return tab;
	}

	/** Whether the pane lists an entry of that name. */
	static Callable<Boolean> lists(RemoteTab tab, String name) {
		return () -> {
			for (int i = 0; i < tab.fileModel.getSize(); i++)
				if (name.equals(((FileEntry3) tab.fileModel.getElementAt(i)).getName()))
					return true;
			return false;
		};
	}

	/** Queues the local file or folder for the pane's folder and waits until the queue is done. */
	static void upload(RemoteTab tab, File file) throws Exception {
		DownloadQueue queue = AppContext.getInstance().scheduler;
		SwingUtilities.invokeAndWait(() -> queue.transferFiles(new FileEntry3[] { FileEntry3.fromFile(file) }, null,
				tab.getCurrentDirectory(), tab, 0));
		QueueTest.waitFor(() -> {
			synchronized (queue.queue) {
				return queue.queue.items.isEmpty();
			}
		});
	}

	@Test
	void siteWithoutRemotePathOpensAtTheLoginFolderWithAbsolutePaths() throws Exception {
		RemoteTab tab = connectedPane(site());
		assertEquals("/", tab.getCurrentDirectory().getPath());
		// what is queued from here names the file from the root, not from the server's folder of the moment
		assertEquals("/old", FileEntry3.resolve(tab.getCurrentDirectory(), "old").getPath());
	}

	@Test
	void refreshListsTheFolderAgainFromTheServer() throws Exception {
		RemoteTab tab = connectedPane(site());
		// a change on the server behind the program's back, then the pane's Refresh
		new File(home, "made").mkdir();
		SwingUtilities.invokeAndWait(() -> new RefreshAction(tab).actionPerformed(null));
		QueueTest.waitFor(lists(tab, "made"));
	}

	@Test
	void folderUploadLeavesThePaneWhereItWas() throws Exception {
		byte[] data = QueueTest.write(new File(local, "up/inner/deep.txt"), 10);
		RemoteTab tab = connectedPane(site());
		upload(tab, new File(local, "up"));
		assertArrayEquals(data, QueueTest.read(new File(home, "up/inner/deep.txt")));
		assertEquals("/", tab.getCurrentDirectory().getPath());
		// the worker's listing of the pane's own folder, when it goes idle, still shows there
		QueueTest.waitFor(lists(tab, "up"));
		assertEquals("/", tab.getCurrentDirectory().getPath());
	}

	@Test
	void afterTransfersDisconnectAndConnectAgainListsTheSite() throws Exception {
		QueueTest.write(new File(local, "sent.bin"), 1000);
		SiteProfile site = site();
		RemoteTab tab = connectedPane(site);
		upload(tab, new File(local, "sent.bin"));
		SwingUtilities.invokeAndWait(() -> new DisconnectAction(tab).actionPerformed(null));
		assertFalse(tab.isConnected());
		// Connect from the site list, which takes the active remote pane
		SwingUtilities.invokeAndWait(() -> new ConnectSiteAction(tab, site).actionPerformed(null));
		QueueTest.waitFor(() -> tab.isConnected());
		QueueTest.waitFor(lists(tab, "sent.bin"));
	}
}
