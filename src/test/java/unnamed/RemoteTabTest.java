package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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

	@Test
	void siteWithoutRemotePathOpensAtTheLoginFolderWithAbsolutePaths() throws Exception {
		ProgramHome.start();
		File home = Files.createTempDirectory("ftp-home").toFile();
		new File(home, "sub").mkdir();
		int port = LoopbackFtp.freePort();
		FtpServer server = LoopbackFtp.start(home, port);
		try {
			SiteProfile site = LoopbackFtp.site(port);
			AtomicReference<RemoteTab> ref = new AtomicReference<>();
			// the remote pane of the main window, and Connect as the site manager does it: the
			// site's remote path, empty here
			SwingUtilities.invokeAndWait(() -> {
				javax.swing.JFrame frame = new javax.swing.JFrame();
				MainFrame main = new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
				frame.setVisible(true);
				ref.set((RemoteTab) main.secondaryTabs.getComponentAt(0));
				ref.get().connectTo(FileEntry.forSite(site, site.remotePath), false);
			});
			RemoteTab tab = ref.get();
			for (int i = 0; i < 200 && (tab.getCurrentDirectory() == null || !tab.isConnected()); i++)
				Thread.sleep(100);
			assertEquals("/", tab.getCurrentDirectory().getPath());
			// what is queued from here names the file from the root, not from the server's folder of the moment
			assertEquals("/sub", FileEntry3.resolve(tab.getCurrentDirectory(), "sub").getPath());

			// Tools > Add Batch Download... takes the connected pane's site from the site table
			AppContext.getInstance().siteProfiles.put(site.getSiteKey(), site);
			AtomicReference<Object> chosen = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> {
				AppContext.getInstance().setSelectedSite(tab);
				try {
					java.lang.reflect.Field f = BatchDownloadDialog.class.getDeclaredField("site");
					f.setAccessible(true);
					chosen.set(f.get(new BatchDownloadDialog(AppContext.getInstance().mainFrame)));
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			});
			assertSame(site, chosen.get());
		} finally {
			server.stop();
		}
	}
}
