package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The command line bar (CommandPanel): its custom command menus from ftpcmd.xml, the XML tree
 * they are read with, a raw command sent through the bar and Show Raw Directory against Apache
 * FtpServer on 127.0.0.1 with the replies in the log, and a local "cd". The window tests need a
 * display (xvfb-run).
 */
@Timeout(60)
class CommandBarTest {

	@BeforeAll
	static void programFolder() throws Exception {
		// This sets up the program folder that ftpcmd.xml is copied into.
		ProgramHome.start();
	}

	@AfterEach
	void unlicensed() {
		// AppContext is shared and the window test turns the licence on, so each test starts
		// unlicensed.
		AppContext.getInstance().licensed = false;
	}

	static String names(JMenu menu) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < menu.getItemCount(); i++)
			b.append(i > 0 ? "," : "").append(menu.getItem(i).getText());
		return b.toString();
	}

	@Test
	void sampleFileBuildsTheMenuGroupsAndItems() throws Exception {
		// A null prompt selects the sample ftpcmd.xml; nestedGroups... points it at its own file,
		// so this test clears it itself.
		CommandPanel.prompt = null;
		CommandPanel panel = new CommandPanel();
		panel.populateMenus();
		// the sample ships in the jar and is copied into the program folder on first use
		assertTrue(new File(AppPaths.getConfigDir(), "ftpcmd.xml").isFile());
		// Two groups and one plain command at the top level.
		assertEquals(3, panel.menuItems.size());
		JMenu server = (JMenu) panel.menuItems.get(0);
		assertEquals("Server", server.getText());
		assertEquals("System Type,Status,Features,Help,Site Help", names(server));
		JMenu file = (JMenu) panel.menuItems.get(1);
		assertEquals("Size,Modification Time,Change Permissions", names(file));
		JMenuItem item = (JMenuItem) panel.menuItems.get(2);
		assertFalse(item instanceof JMenu);
		assertEquals("Keep Alive", item.getText());
		// the editor's context menu offers them
		assertTrue(new EditorMouseListener(panel, null).buildMenu().isAncestorOf(server));
	}

	@Test
	void nestedGroupsMultiLineScriptsAndBadFiles() throws Exception {
		File f = Files.createTempFile("ftpcmd", ".xml").toFile();
		// Inner holds Two. Empty has only an empty script line, and NoScript has no script, so
		// neither gives an item. Two's empty middle line is dropped.
		Files.write(f.toPath(), ("<M><GROUP NAME='Outer'><GROUP NAME='Inner'>"
				+ "<CMD NAME='Two'><SCRIPT><L>CWD /a</L><L></L><L>PWD</L></SCRIPT></CMD></GROUP>"
				+ "<CMD NAME='Empty'><SCRIPT><L/></SCRIPT></CMD><CMD NAME='NoScript'/></GROUP></M>").getBytes(StandardCharsets.UTF_8));
		CommandPanel.prompt = FileEntry3.fromFile(f);
		CommandPanel panel = new CommandPanel();
		panel.populateMenus();
		assertEquals(1, panel.menuItems.size());
		JMenu outer = (JMenu) panel.menuItems.get(0);
		// commands without a non-empty script line give no item
		assertEquals("Inner", names(outer));
		JMenuItem two = ((JMenu) outer.getItem(0)).getItem(0);
		// Script lines are joined with "\n", and empty lines are left out.
		assertEquals("CWD /a\nPWD", two.getAction().getValue(javax.swing.Action.SHORT_DESCRIPTION));

		// A cut-off file gives no menus rather than an exception.
		Files.write(f.toPath(), "<M><CMD NAME='x'>".getBytes(StandardCharsets.UTF_8));
		CommandPanel broken = new CommandPanel();
		broken.populateMenus();
		assertTrue(broken.menuItems.isEmpty());
		// prompt is static, so it is put back for later tests.
		CommandPanel.prompt = null;
	}

	@Test
	void readerKeepsNamespacesAttributesAndText() throws Exception {
		// Covers a prolog, a comment, a prefixed namespace, CDATA, an entity and a default
		// namespace.
		String xml = "<?xml version='1.0'?><!--c--><a xmlns:p='urn:x' k='1'>"
				+ "<p:b p:q='v'>t<![CDATA[<y>]]>&amp;u</p:b><b/><c xmlns='urn:d'><d/></c></a>";
		XmlDocument doc = new XmlReader(getClass().getName()).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		XmlNode a = doc.getRoot();
		assertEquals("a", a.name);
		assertEquals("1", a.getAttribute("k"));
		// Only element children count: p:b, b and c.
		assertEquals(3, a.getChildren().size());
		// Lookup is by local name and returns the first match, the prefixed p:b.
		XmlNode pb = a.getChild("b");
		assertEquals("urn:x", pb.ref.value);
		assertEquals("v", pb.getAttribute("q"));
		// The text joins the plain, CDATA and entity parts: "t" + "<y>" + "&u".
		assertEquals("t<y>&u", pb.getText());
		XmlNode c = (XmlNode) a.getChildren().get(2);
		// d has no prefix, so it takes the default namespace declared on c.
		assertEquals("urn:d", ((XmlNode) c.getChildren().get(0)).ref.value);
		CompositeKey inX = new CompositeKey("b", StackEntry.of("p", "urn:x"));
		assertTrue(inX.matches(pb));
		// The plain b has no namespace, so a key naming urn:x does not match it.
		assertFalse(inX.matches(a.getChildren().get(1)));
		assertNull(a.getChild("none"));
	}

	static void waitFor(Callable<Boolean> c, String what) throws Exception {
		// Polls for up to 20 s, then fails with the status log in the message.
		for (int i = 0; i < 200 && !c.call(); i++)
			Thread.sleep(100);
		assertTrue(c.call(), () -> what + "; log: " + (AppContext.getInstance().statusPane == null ? "" : AppContext.getInstance().statusPane.getText()));
	}

	static JDialog shownDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}

	@Test
	void rawCommandAndRawListingReachTheRemoteSiteAndAreLogged() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		File home = Files.createTempDirectory("ftp-home").toFile();
		int port = LoopbackFtp.freePort();
		// Three bytes, so SIZE answers "213 3".
		Files.write(new File(home, "listed.txt").toPath(), new byte[3]);
		FtpServer server = LoopbackFtp.start(home, port);
		// The command bar is shown only with this option on.
		GlobalOptions.getInstance().viewCommandLine = true;
		final JFrame frame = new JFrame();
		final MainFrame[] mf = new MainFrame[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				mf[0] = new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
				frame.setSize(900, 600);
				frame.setVisible(true);
				mf[0].start();
			});
			final CommandPanel bar = mf[0].siteListener;
			assertTrue(bar.isShowing());

			SiteProfile site = LoopbackFtp.site(port);
			final RemoteTab tab = (RemoteTab) mf[0].secondaryTabs.getComponentAt(0);
			SwingUtilities.invokeAndWait(() -> tab.connectTo(FileEntry.forSite(site, "/"), false));
			// The commands below wait until the login has finished and the session is free.
			waitFor(() -> tab.isConnected() && tab.currentDirectory != null && !tab.fileModel.isSessionLocked(), "connected");
			SwingUtilities.invokeAndWait(() -> AppContext.getInstance().setSelectedSite(tab));
			final JComboBox box = CommandPanel.getCommandBox(bar);

			// without a licence the command is refused with the licence dialog and not sent (the log
			// is read from a mark on: the login may have sent SYST itself)
			final int mark0 = AppContext.getInstance().statusPane.getText().length();
			SwingUtilities.invokeAndWait(() -> {
				box.getEditor().setItem("SYST");
				CommandPanel.runFromAction(bar, null);
			});
			waitFor(() -> shownDialog() != null, "licence dialog");
			SwingUtilities.invokeAndWait(() -> shownDialog().dispose());
			// A refused command is not added to the box's history.
			assertEquals(0, box.getItemCount());

			// 215 is the FTP reply code to SYST, so its absence means nothing was sent.
			assertFalse(AppContext.getInstance().statusPane.getText().substring(mark0).contains("215"));
			final int mark = AppContext.getInstance().statusPane.getText().length();
			AppContext.getInstance().licensed = true; // the test's own licensed state
			SwingUtilities.invokeAndWait(() -> {
				box.getEditor().setItem("SYST");
				CommandPanel.runFromAction(bar, null);
			});
			waitFor(() -> AppContext.getInstance().statusPane.getText().substring(mark).contains("215"), "SYST reply in the log");
			// The newest command goes first in the history.
			assertEquals("SYST", box.getItemAt(0));

			// "Submit to all Tabs" (Pro): refused without a licence, then on; NOOP reaches the remote tab
			AppContext.getInstance().licensed = false;
			// The licence dialog would hold invokeAndWait until it is closed, so the action is
			// queued instead.
			SwingUtilities.invokeLater(() -> bar.submitToAllTabsAction.actionPerformed(null));
			waitFor(() -> shownDialog() != null, "licence dialog");
			SwingUtilities.invokeAndWait(() -> shownDialog().dispose());
			assertFalse(bar.submitToAllTabs);
			AppContext.getInstance().licensed = true;
			bar.submitToAllTabsAction.actionPerformed(null);
			assertTrue(bar.submitToAllTabs);
			// The previous command must finish before the log mark is taken.
			waitFor(() -> !tab.fileModel.isSessionLocked(), "command done");
			final int mark2 = AppContext.getInstance().statusPane.getText().length();
			SwingUtilities.invokeAndWait(() -> {
				box.getEditor().setItem("NOOP");
				CommandPanel.runFromAction(bar, null);
			});
			waitFor(() -> AppContext.getInstance().statusPane.getText().substring(mark2).matches("(?s).*NOOP.*200.*"), "NOOP reply in the log");
			bar.submitToAllTabs = false;

			// %f is the file on the selected row; the table's first row is the parent folder
			waitFor(() -> !tab.fileModel.isSessionLocked(), "command done");
			final int mark3 = AppContext.getInstance().statusPane.getText().length();
			SwingUtilities.invokeAndWait(() -> {
				// Row 1 is listed.txt, the only file; %f expands to its full remote path,
				// "/listed.txt".
				tab.fileTable.setRowSelectionInterval(1, 1);
				box.getEditor().setItem("SIZE %f");
				CommandPanel.runFromAction(bar, null);
			});
			waitFor(() -> AppContext.getInstance().statusPane.getText().substring(mark3).matches("(?s).*SIZE /listed\\.txt.*213 3.*"), "SIZE of the selected file");

			// Show Raw Directory: the LIST reply of the tab's folder goes to the log
			waitFor(() -> !tab.fileModel.isSessionLocked(), "command done");
			SwingUtilities.invokeAndWait(() -> new RawDirectoryAction(mf[0]).actionPerformed(null));
			waitFor(() -> AppContext.getInstance().statusPane.getText().matches("(?s).*Raw Directory Content.*listed\\.txt.*"),
					"raw listing in the log");
		} finally {
			// The frame is disposed on the event thread and the server stopped even when an
			// assertion fails.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
			server.stop();
		}
	}

	@Test
	void localCdChangesTheLocalTabFolder() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		File dir = Files.createTempDirectory("cmd-local").toFile();
		new File(dir, "sub").mkdir();
		final DirectorySearchHost local = new DirectorySearchHost(true, FileEntry3.fromFile(dir));
		// Commands from the bar go to the selected site, here the local tab.
		AppContext.getInstance().selectedSite = local;
		CommandPanel bar = new CommandPanel();
		CommandPanel.getCommandBox(bar).getEditor().setItem("cd sub");
		CommandPanel.runFromAction(bar, null);
		waitFor(() -> local.currentDirectory != null && local.currentDirectory.getName().equals("sub"), "cd sub");
		// A local command is added to the history too.
		assertEquals("cd sub", CommandPanel.getCommandBox(bar).getItemAt(0));
		assertNotNull(local.currentDirectory);
	}
}
