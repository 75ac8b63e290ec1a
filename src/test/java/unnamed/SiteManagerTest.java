package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The site manager: its tree (moving a site between categories), its form (every field of a site
 * of each protocol), and bookmark export and import. Runs in a temporary program folder; the tree
 * needs a display (run under xvfb-run).
 */
class SiteManagerTest {
	@TempDir
	Path home;
	String userHome;
	BookmarkManager manager;


	@BeforeEach
	void freshProgramFolder() throws Exception {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		ProgramHome.forgetResolvedHome();
		manager = ProgramHome.firstSites();
	}

	@AfterEach
	void restoreHome() throws Exception {
		System.setProperty("user.home", userHome);
		ProgramHome.forgetResolvedHome();
	}

	private Category category(Category parent, String name) {
		Category c = Category.create();
		c.setName(name);
		c.setId(name + System.nanoTime());
		parent.addSubCategory(c);
		AppContext.getInstance().bookmarkTable.put(c.getId(), c);
		return c;
	}

	private static SiteProfile site(String name, String url, String password) throws Exception {
		SiteProfile site = SiteProfile.createNew();
		site.parseUrl(url);
		site.siteName = name;
		if (password != null)
			site.setPassword(password);
		return site;
	}

	private static SiteNode add(Category c, SiteProfile site) {
		SiteNode node = SiteNode.create();
		site.saveTo(node, true);
		c.addSite(node);
		AppContext.getInstance().siteProfiles.put(site.getKey(), site);
		return node;
	}

	private DefaultMutableTreeNode treeNode(Object userObject) {
		Enumeration<?> e = ((DefaultMutableTreeNode) manager.getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.getUserObject() == userObject)
				return n;
		}
		throw new AssertionError("not in the tree: " + userObject);
	}

	private static Category find(List<?> categories, String name) {
		for (Object o : categories)
			if (((Category) o).getName().equals(name))
				return (Category) o;
		return null;
	}

	@Test
	void aSiteMovedToAnotherCategoryIsSavedThere() throws Exception {
		Category a = category(manager.getSiteCategory(), "A");
		Category b = category(manager.getSiteCategory(), "B");
		Category bInner = category(b, "Inner");
		SiteNode moved = add(a, site("Moved", "ftp://bob@moved.example", "pw"));
		manager.initTree();

		AtomicReference<BookmarkPanel> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> ref.set(new BookmarkPanel(manager, null, false)));
		BookmarkPanel panel = ref.get();
		AtomicReference<Boolean> ok = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> ok.set(panel.moveNode(treeNode(moved), treeNode(b))));
		assertTrue(ok.get());
		assertFalse(a.getSites().contains(moved));
		assertTrue(b.getSites().contains(moved));
		assertSame(treeNode(b), treeNode(moved).getParent());
		// the site follows its category's sub-categories in the tree
		assertEquals(b.getSubCategories().size(), treeNode(b).getIndex(treeNode(moved)));
		assertTrue(panel.autoConnect);

		// refused: a category into its own sub-category, a top category, a category into Quick
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(panel.moveNode(treeNode(b), treeNode(bInner)));
			assertFalse(panel.moveNode(treeNode(manager.getSiteCategory()), treeNode(a)));
			assertFalse(panel.moveNode(treeNode(a), treeNode(manager.getQuickCategory())));
		});

		// the manager closes: the tree is saved, and the next start finds the site in B
		SwingUtilities.invokeAndWait(panel::applySelection);
		assertFalse(panel.autoConnect);
		BookmarkManager next = BookmarkManager.createInstance();
		assertTrue(next.loadBookmarks());
		Category site = next.getSiteCategory();
		assertEquals(0, find(site.getSubCategories(), "A").getSites().size());
		List<?> inB = find(site.getSubCategories(), "B").getSites();
		assertEquals(1, inB.size());
		assertEquals(moved.getKey(), ((SiteNode) inB.get(0)).getKey());
	}

	@Test
	void theFormShowsAndStoresEveryFieldOfEachProtocol() throws Exception {
		AtomicReference<SitePropertiesPanel> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> ref.set(new SitePropertiesPanel(null)));
		SitePropertiesPanel form = ref.get();
		String[] schemes = { "ftp", "ftps", "ftpssl", "ftpes", "sftp", "http", "https", "s3", "s3s" };
		for (int p = 1; p <= 9; p++) {
			SiteProfile site = site("Site " + p, schemes[p - 1] + "://user" + p + ":secret" + p + "@host" + p + ":100" + p + "/start", null);
			site.notes = "notes";
			site.serverKey = "/keys/id";
			site.localPath = "/tmp/l";
			site.authMode = "WINDOWS";
			site.encoding = "ISO-8859-1";
			site.retryCount = 2;
			site.transferMode = 3;
			site.proxyType = 1;
			site.proxyNotes = "SITE IDLE 60";
			site.useFirewall = true;
			site.allowResume = false;
			site.maxConnections = 3;
			site.statusInterval = 4;
			site.pollInterval = 5;
			site.idleTimeout = 2;
			site.bufferSize = 4;
			site.showHidden = true;
			site.permissionMode = 2;
			site.useCompression = true;
			site.useTlsProxy = true;
			site.preserveTimes = true;
			site.useProxyAuth = true;
			SwingUtilities.invokeAndWait(() -> form.showSite(site));
			assertFalse(form.differsFrom(site), "unchanged form, protocol " + p);

			SiteProfile stored = SiteProfile.createNew();
			SwingUtilities.invokeAndWait(() -> form.storeSite(stored));
			SiteNode want = SiteNode.create(), got = SiteNode.create();
			site.saveTo(want, true);
			stored.saveTo(got, true);
			for (String name : new String[] { "name", "notes", "protocol", "host", "port", "user", "anonymous", "serverKey",
					"remotePath", "localPath", "authMode", "encoding", "dataMode", "transferMode", "lineEnding",
					"postLoginCommands", "useFirewall", "allowResume", "maxConnections", "connectTries", "retryDelay",
					"uploadCase", "downloadCase", "showHidden", "permissionMode", "useCompression", "skipFilter", "gzip",
					"reducedRedundancy" })
				assertEquals(want.getAttribute(name), got.getAttribute(name), name + ", protocol " + p);
			assertEquals("secret" + p, stored.getPassword());

			SwingUtilities.invokeAndWait(() -> form.hostField.setText("other.example"));
			assertTrue(form.differsFrom(site));
		}
		// another protocol brings its default port; a port of the user's own stays
		SwingUtilities.invokeAndWait(() -> {
			form.portField.setText("21");
			form.protocolBox.setSelectedIndex(4);
			assertEquals("22", form.portField.getText());
			form.portField.setText("2222");
			form.protocolBox.setSelectedIndex(0);
			assertEquals("2222", form.portField.getText());
		});
	}

	@Test
	void dataModeStoresTheModeItsLabelNames() throws Exception {
		AtomicReference<SitePropertiesPanel> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> ref.set(new SitePropertiesPanel(null)));
		SitePropertiesPanel form = ref.get();
		SiteProfile site = site("Modes", "ftp://bob@modes.example", "pw");
		// FtpSession and ConnectionConfig read 1 as passive (PASV) and 2 as active (PORT)
		String[][] modes = { { "Passive", "1" }, { "Active", "2" } };
		for (String[] mode : modes) {
			SwingUtilities.invokeAndWait(() -> {
				form.showSite(site);
				form.dataModeBox.setSelectedItem(resources.bundle.StringUtil.tran(mode[0]));
				form.storeSite(site);
			});
			assertEquals(Integer.parseInt(mode[1]), site.retryCount, mode[0]);
		}
	}

	@Test
	void exportThenImportIntoANewCategoryGivesTheSameSites() throws Exception {
		Category work = category(manager.getSiteCategory(), "Work");
		List<SiteProfile> sites = new ArrayList<>();
		sites.add(site("Build server", "sftp://ci:s3cret@build.example:2222/srv", "s3cret"));
		sites.add(site("Docs", "https://docs.example/dav", null));
		sites.get(1).colour = Color.red;
		for (SiteProfile s : sites)
			add(work, s);
		manager.save(true);

		File file = new File(home.toFile(), "export.xml");
		assertTrue(BookmarkTransferDialog.doExport(BookmarkTransferDialog.dalriNexType[0], file.getPath(), work, "UTF-8"));
		assertTrue(file.length() > 0);

		Category imported = category(manager.getSiteCategory(), "Imported");
		manager.initTree();
		int n = BookmarkTransferDialog.importBookmarks(BookmarkTransferDialog.dalriNexType[0], file.getPath(), imported, "UTF-8");
		assertEquals(2, n);

		// after the next start: the same sites, with keys of their own, passwords readable
		BookmarkManager next = BookmarkManager.createInstance();
		assertTrue(next.loadBookmarks());
		List<?> got = find(next.getSiteCategory().getSubCategories(), "Imported").getSites();
		assertEquals(2, got.size());
		for (SiteProfile want : sites) {
			SiteProfile back = null;
			for (Object o : got)
				if (((SiteNode) o).getName().equals(want.siteName))
					back = SiteProfile.fromRecord((SiteNode) o);
			assertTrue(back != null, want.siteName);
			assertNotEquals(want.getKey(), back.getKey());
			assertTrue(back.isSameAs(want, true));
			assertEquals(want.getPassword(), back.getPassword());
			assertEquals(want.remotePath, back.remotePath);
			assertEquals(want.colour, back.colour);
		}
		// the original category is unchanged
		assertEquals(2, find(next.getSiteCategory().getSubCategories(), "Work").getSites().size());
	}

	@Test
	void exportKeepsSameNamedCategoriesInOtherPlaces() throws Exception {
		Category work = category(manager.getSiteCategory(), "Work");
		category(work, "Logs");
		add(category(category(work, "Old"), "Logs"), site("Archive", "ftp://bob@archive.example", "pw"));
		Category copy = BookmarkManager.copyCategory(work);
		assertEquals(1, find(find(copy.getSubCategories(), "Old").getSubCategories(), "Logs").getSites().size());
	}

	@Test
	void importWithoutACategoryAddsSitesToTheMatchingLocalCategory() throws Exception {
		Category work = category(manager.getSiteCategory(), "Work");
		Category site = Category.create();
		site.setId("Site");
		site.setName("Site");
		Category w = Category.create();
		w.setId(work.getId());
		w.setName("Work");
		site.addSubCategory(w);
		SiteNode node = SiteNode.create();
		site("Build", "sftp://ci@build.example/srv", "pw").saveTo(node, true);
		w.addSite(node);
		BookmarkDocument bd = new BookmarkDocument();
		bd.setShadow(manager.bookmarks.getShadow());
		bd.addCategory(site);
		File file = new File(home.toFile(), "in.xml");
		bd.write(new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "UTF-8"));
		assertEquals(1, manager.importBookmarks(null, FileEntry3.fromFile(file)));
		assertEquals(1, work.getSites().size());
	}

	@Test
	void cancelInTheSavePromptKeepsTheManagerOpen() throws Exception {
		SiteProfile kept = site("Kept", "ftp://bob@kept.example", "pw");
		add(manager.getSiteCategory(), kept);
		manager.initTree();
		AtomicReference<SiteManagerDialog> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			ref.set(new SiteManagerDialog(null));
			ref.get().siteBrowser.setSite(kept);
			ActionsTest.show(ref.get());
			ref.get().siteListPanel.hostField.setText("changed.example");
		});
		SiteManagerDialog d = ref.get();
		Thread cancel = LocalTabTest.answer(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
		SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		cancel.join();
		assertTrue(d.isDisplayable());
		SwingUtilities.invokeAndWait(d::dispose);
	}
}
