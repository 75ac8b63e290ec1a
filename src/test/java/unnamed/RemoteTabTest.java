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

	/**
	 * The remote pane of a main window, connected to the site's folder as the site manager's
	 * Connect does it, once it shows the folder.
	 */
	static RemoteTab connected(SiteProfile site, String path) throws Exception {
		AtomicReference<RemoteTab> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			MainFrame main = new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
			frame.setVisible(true);
			ref.set((RemoteTab) main.secondaryTabs.getComponentAt(0));
			ref.get().connectTo(FileEntry.forSite(site, path), false);
		});
		RemoteTab tab = ref.get();
		for (int i = 0; i < 200 && (tab.getCurrentDirectory() == null || !tab.isConnected()); i++)
			Thread.sleep(100);
		return tab;
	}

	/** The pane's entry with this name, null while it is not listed (on the Swing thread). */
	static FileEntry entry(RemoteTab tab, String name) {
		for (int row = 1; row < tab.fileTable.getRowCount(); row++)
			if (name.equals(((FileEntry) tab.fileTable.getValueAt(row, 0)).getName()))
				return (FileEntry) tab.fileTable.getValueAt(row, 0);
		return null;
	}

	/** The attributes column of the entry with this name (on the Swing thread). */
	static String attributes(RemoteTab tab, String name) {
		FileEntry entry = entry(tab, name);
		return entry == null ? null : entry.getPermissions();
	}

	/** Selects the entries by name and opens Properties (Alt+Enter) on them. */
	static PropertiesDialog properties(RemoteTab tab, String... names) throws Exception {
		LocalTabTest.waitFor(() -> entry(tab, names[names.length - 1]) != null);
		LocalTabTest.run(() -> {
			tab.fileTable.clearSelection();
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
			if (w instanceof javax.swing.JDialog && w.isShowing() && title.equals(((javax.swing.JDialog) w).getTitle()))
				return optionPane((java.awt.Container) w);
		return null;
	}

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
			// the site's remote path, empty here
			RemoteTab tab = connected(site, site.remotePath);
			assertEquals("/", tab.getCurrentDirectory().getPath());
			// what is queued from here names the file from the root, not from the server's folder of the moment
			assertEquals("/sub", FileEntry3.resolve(tab.getCurrentDirectory(), "sub").getPath());
		} finally {
			server.stop();
		}
	}
}
