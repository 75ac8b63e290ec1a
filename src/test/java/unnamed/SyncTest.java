/*
 * Builds two small trees before each test whose pairs cover each comparison case, then checks the
 * actions a SyncSession finds, the preview list model's rows, and the files after syncs run
 * through the main frame's download queue. A single MainFrame created once supplies the AppContext
 * queue that every queued test shares. After each test emptyQueue stops that queue, waits for its
 * dispatcher, clears it and resets the licence flag that some tests set. waitFor polls a condition
 * every 100 ms for up to 60 s, inside the 90 s class timeout.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Synchronize Directories on two temporary trees with known differences: the comparison and the
 * preview's filters and folder rows, a mirror with delete run as a queue item, the licence gate on
 * sync items, a local-to-FTP sync against Apache FtpServer on 127.0.0.1, and synchronized
 * browsing between two local panes. Needs a display (run under xvfb-run).
 */
@Timeout(90)
class SyncTest {
	/**
	 * Base modification time for every file; the newer and older copies differ from it by 60000
	 * ms.
	 */
	static final long T = 1500000000000L;

	@TempDir
	File dir;

	/**
	 * Reassigned before each test under that test's fresh temporary folder.
	 */
	File left, right;

	static DownloadQueue queue;

	@BeforeAll
	static void window() throws Exception {
		// Skips the whole class rather than failing when no display is available.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ProgramHome.start();
		GlobalOptions.getInstance().retryDelay = 1; // the wait between passes over the queue
		// The scheduler is read into queue only after this frame has been built on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
			frame.setVisible(true);
		});
		queue = AppContext.getInstance().scheduler;
	}

	/**
	 * left: same, newer, older, size, sub/only-left; right: same, newer, older, size,
	 * sub/only-right. Files of one size hold the same bytes.
	 */
	@BeforeEach
	void trees() throws Exception {
		left = new File(dir, "L");
		right = new File(dir, "R");
		write(new File(left, "same.txt"), 10, T);
		write(new File(right, "same.txt"), 10, T);
		write(new File(left, "newer.txt"), 20, T + 60000);
		write(new File(right, "newer.txt"), 20, T);
		write(new File(left, "older.txt"), 30, T);
		write(new File(right, "older.txt"), 30, T + 60000);
		write(new File(left, "size.txt"), 5, T);
		write(new File(right, "size.txt"), 7, T);
		write(new File(left, "sub/only-left.txt"), 40, T);
		write(new File(right, "sub/only-right.txt"), 50, T);
	}

	@AfterEach
	void emptyQueue() throws Exception {
		// Tests that set licensed do not reset it themselves, so it is cleared here.
		AppContext.getInstance().licensed = false;
		SwingUtilities.invokeAndWait(() -> queue.stop());
		// the workers finish their pass over the queue before it is emptied
		waitFor(() -> queue.getDispatcher().status == 2);
		SwingUtilities.invokeAndWait(() -> queue.queue.clear());
	}

	static void write(File f, int size, long time) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size gives every file of one length identical bytes, so same-size pairs
		// match in content and only their dates or sizes decide the action.
		new Random(size).nextBytes(data);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		// Set after writing, since writing stamps the current time.
		f.setLastModified(time);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Deadline of 60 s; each failed check sleeps 100 ms, and passing the deadline fails
		// through assertTrue with "timed out".
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	SyncSession session(boolean mirror, boolean delete) {
		SyncSession s = new SyncSession();
		s.sourceRoot = FileEntry3.fromFile(left);
		s.targetRoot = FileEntry3.fromFile(right);
		s.includeSubdirs = true;
		s.ignoreDate = false; // "Ignore Date" off
		s.archiveMode = mirror;
		s.deleteUnmatched = delete;
		s.setIncludePatterns("**/**");
		s.setExcludePatterns("");
		return s;
	}

	/**
	 * Names each pair by whichever side exists, left first, followed by its action code, and sorts
	 * the rows so scan order does not matter; a pair with only a right entry only-right.txt and
	 * action 1 gives "only-right.txt 1".
	 */
	static String actions(SyncSession s) {
		List<String> rows = new ArrayList<>();
		for (Object o : s.mergedEntries) {
			SyncPair p = (SyncPair) o;
			rows.add((p.leftEntry != null ? p.leftEntry : p.rightEntry).getName() + " " + p.action);
		}
		rows.sort(null);
		return String.join(", ", rows);
	}

	/**
	 * Relative paths of all regular files below root, sorted, so two trees compare with
	 * assertArrayEquals regardless of walk order.
	 */
	static Object[] tree(File root) throws Exception {
		return Files.walk(root.toPath()).filter(Files::isRegularFile)
				.map(p -> root.toPath().relativize(p).toString()).sorted().toArray();
	}

	@Test
	void previewComparesBothSidesAndFiltersTheRows() throws Exception {
		SyncSession s = session(false, false);
		// Every scan in this class calls runSync twice, with true and then false, before reading
		// mergedEntries.
		s.runSync(true, null, null, null);
		s.runSync(false, null, null, null);
		// newer.txt and older.txt differ only in date and get different codes, size.txt differs in
		// length, and each one-sided file gets a code for its side.
		assertEquals("newer.txt 2, older.txt 1, only-left.txt 2, only-right.txt 1, same.txt 0, size.txt 3", actions(s));

		// mirror: the left side is the master; right-only files are deleted only with "delete"
		SyncSession m = session(true, true);
		m.runSync(true, null, null, null);
		m.runSync(false, null, null, null);
		// Against the plain scan, older.txt, size.txt and only-right.txt change codes, while
		// newer.txt, only-left.txt and same.txt keep theirs.
		assertEquals("newer.txt 2, older.txt 3, only-left.txt 2, only-right.txt 4, same.txt 0, size.txt 2", actions(m));

		// the preview list: folder rows between the pairs, and the four filter toggles
		SyncListModel model = new SyncListModel();
		model.session = s;
		model.setRoots(s.sourceRoot.getPath().length(), s.targetRoot.getPath().length(), s.sourceRoot, s.targetRoot);
		model.setPairs(s.mergedEntries);
		model.setFilters(false, false, false, false, 0);
		List<Object> headers = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++)
			if (model.getElementAt(i) instanceof String)
				headers.add(model.getElementAt(i));
		String sep = File.separator;
		assertEquals(Arrays.asList(left.getPath() + sep, left.getPath() + sep + "sub" + sep), headers);
		// Six pairs plus two folder rows, one for the root and one for sub.
		assertEquals(8, model.getSize());
		model.setFilters(false, false, true, true, 0); // hide "=" and "!="
		// same.txt (code 0) and size.txt (code 3) drop out: 8 − 2 = 6.
		assertEquals(6, model.getSize());
		model.setFilters(true, false, false, false, 0); // hide "<="
		// Removes the two pairs with code 1, older.txt and only-right.txt; sub keeps its folder
		// row because only-left.txt remains.
		assertEquals(6, model.getSize());
		model.setFilters(false, false, false, false, T + 30000); // "Last modified within"
		// Only newer.txt and older.txt have a side stamped after T + 30000, both in the root, so
		// two pairs and the root's folder row remain while sub's row goes.
		assertEquals(3, model.getSize());

		// the mirror's rows give three copies to the right and one delete
		model = new SyncListModel();
		model.session = m;
		model.setRoots(m.sourceRoot.getPath().length(), m.targetRoot.getPath().length(), m.sourceRoot, m.targetRoot);
		model.setPairs(m.mergedEntries);
		model.setFilters(false, false, false, false, 0);
		TransferTask[] tasks = model.buildActions(m);
		// Of the four tasks, the delete of only-right.txt comes last and carries transfer type 2.
		assertEquals(4, tasks.length);
		assertEquals(2, tasks[3].transferType);
		assertEquals("only-right.txt", tasks[3].source.getName());
	}

	@Test
	void directionCycleAllowsOnlyWhatTheSidesHave() {
		SyncSession s = session(false, false);
		// size.txt exists on both sides with different lengths, so the pair starts at code 3.
		SyncPair both = new SyncPair(FileEntry3.fromFile(new File(left, "size.txt")),
				FileEntry3.fromFile(new File(right, "size.txt")), s);
		assertEquals(3, both.action);
		int[] seen = new int[4];
		// Each returned code is stored back in action, so the next call continues from it: 3 → 2 →
		// 1 → −1 → 3.
		for (int i = 0; i < 4; i++)
			seen[i] = both.action = both.getNextDirection(s);
		assertArrayEquals(new int[] { 2, 1, -1, 3 }, seen);
		// A pair with only a right entry cycles through fewer codes: 4, then −1, then 1.
		SyncPair rightOnly = new SyncPair(null, FileEntry3.fromFile(new File(right, "sub/only-right.txt")), s);
		assertEquals(4, rightOnly.action = rightOnly.getNextDirection(s));
		assertEquals(-1, rightOnly.action = rightOnly.getNextDirection(s));
		assertEquals(1, rightOnly.getNextDirection(s));
	}

	/**
	 * Wraps a session in a SyncEntry with the left root as source and the given target, then
	 * appends it and starts the queue on the event thread; mirror sets both archive mode and
	 * delete.
	 */
	SyncEntry queueSync(FileEntry3 target, boolean mirror, boolean subdirs) throws Exception {
		SyncEntry e = new SyncEntry();
		e.session = session(mirror, mirror);
		e.session.includeSubdirs = subdirs;
		e.source = e.session.sourceRoot;
		e.target = target;
		SwingUtilities.invokeAndWait(() -> {
			queue.queue.appendItems(new Object[] { e });
			queue.start();
		});
		return e;
	}

	@Test
	void mirrorWithDeleteMakesTheTreesEqual() throws Exception {
		AppContext.getInstance().licensed = true;
		queueSync(FileEntry3.fromFile(right), true, true);
		// The queue being empty is not enough on its own; the file checks confirm both the delete
		// and the copy into sub before the trees are compared.
		waitFor(() -> queue.queue.items.isEmpty() && !new File(right, "sub/only-right.txt").exists()
				&& new File(right, "sub/only-left.txt").exists());
		assertArrayEquals(tree(left), tree(right));
		// Beyond equal names, each file's bytes must match, which catches pairs that were not
		// copied.
		for (Object name : tree(left))
			assertArrayEquals(Files.readAllBytes(new File(left, (String) name).toPath()),
					Files.readAllBytes(new File(right, (String) name).toPath()));
	}

	@Test
	void syncItemIsRefusedWithoutLicence() throws Exception {
		// Snapshot taken before queuing; licensed is not set here, and emptyQueue clears it after
		// every test.
		Object[] before = tree(right);
		SyncEntry e = queueSync(FileEntry3.fromFile(right), true, true);
		// Waits for the entry to reach status 4, then allows half a second for any late copying
		// before checking that the right tree is unchanged.
		waitFor(() -> e.status == 4);
		Thread.sleep(500);
		assertArrayEquals(before, tree(right));
	}

	@Test
	void localToFtpSyncCopiesEachWay() throws Exception {
		int port = LoopbackFtp.freePort();
		// The FTP server's home folder, holding one file the left tree lacks.
		File home = new File(dir, "ftp");
		write(new File(home, "remote-only.txt"), 60, T);
		FtpServer server = LoopbackFtp.start(home, port);
		try {
			SiteProfile site = LoopbackFtp.site(port);
			// Root of the FTP site, given type 2 before it serves as the sync target.
			FileEntry root = FileEntry.forSite(site, "/");
			root.setType((short) 2);
			AppContext.getInstance().licensed = true;
			// Neither mirror nor subfolders, so only root files take part and they flow in both
			// directions.
			queueSync(root, false, false);
			// remote-only.txt reaching the left tree proves a download, and size.txt appearing in
			// the server home proves an upload.
			waitFor(() -> queue.queue.items.isEmpty() && new File(left, "remote-only.txt").exists()
					&& new File(home, "size.txt").exists());
			assertArrayEquals(Files.readAllBytes(new File(left, "same.txt").toPath()),
					Files.readAllBytes(new File(home, "same.txt").toPath()));
			assertArrayEquals(Files.readAllBytes(new File(home, "remote-only.txt").toPath()),
					Files.readAllBytes(new File(left, "remote-only.txt").toPath()));
		} finally {
			// Stopped even when an assertion fails, so the port is freed.
			server.stop();
		}
	}

	/** Tools > Synchronize Directories on two local panes: Preview scans both sides. */
	@Test
	void dialogPreviewListsBothPanes() throws Exception {
		// A one-element array lets the event-thread lambda hand the dialog back to the test
		// thread.
		SyncDialog[] dialog = new SyncDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			AppContext.getInstance().primarySite = new DirectorySearchHost(true, FileEntry3.fromFile(left));
			AppContext.getInstance().secondarySite = new DirectorySearchHost(false, FileEntry3.fromFile(right));
			dialog[0] = new SyncDialog(new JFrame(), null, false);
			// The private check boxes and button are reached through field; the click starts the
			// preview scan.
			dialog[0].setVisible(true);
			((javax.swing.JCheckBox) field(dialog[0], "includeSubdirsBox")).setSelected(true);
			((javax.swing.JCheckBox) field(dialog[0], "ignoreDateBox")).setSelected(false);
			((javax.swing.JButton) field(dialog[0], "previewButton")).doClick();
		});
		try {
			waitFor(() -> dialog[0].table.getRowCount() == 8); // six pairs under two folder rows
			assertEquals(4, dialog[0].items.leftCount); // same, newer, size, only-left
			assertEquals(4, dialog[0].items.rightCount); // same, older, size, only-right
		} finally {
			// Disposed even on failure so the dialog does not outlive the test.
			SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
		}
	}

	/**
	 * Reads a field declared on the object's own class by reflection, private ones included; any
	 * failure, such as a wrong name, is rethrown unchecked.
	 */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	void synchronizedBrowsingEntersTheSameFolderOnTheOtherSide() throws Exception {
		DirectorySearchHost[] tabs = new DirectorySearchHost[2];
		SwingUtilities.invokeAndWait(() -> {
			tabs[0] = new DirectorySearchHost(true, FileEntry3.fromFile(left));
			tabs[1] = new DirectorySearchHost(false, FileEntry3.fromFile(right));
			AppContext.getInstance().primarySite = tabs[0];
			AppContext.getInstance().secondarySite = tabs[1];
			// Turns on synchronized browsing from the primary tab, with both tabs registered in
			// AppContext as the two sides.
			new SynchronizedBrowsingAction(tabs[0]).actionPerformed(null);
		});
		try {
			// The listing fills asynchronously, so the test waits until sub has a row; it is never
			// row 0.
			waitFor(() -> rowOf(tabs[0], "sub") > 0);
			SwingUtilities.invokeAndWait(() -> {
				int row = rowOf(tabs[0], "sub");
				tabs[0].fileTable.setRowSelectionInterval(row, row);
				// Entering sub in the left tab must move the right tab into its own sub.
				tabs[0].onEnter();
			});
			assertEquals(new File(right, "sub").getCanonicalPath(), tabs[1].getCurrentDirectory().getPath());
			SwingUtilities.invokeAndWait(() -> {
				// Row 0 leads back up, as the right tab's return to its root shows below.
				tabs[0].fileTable.setRowSelectionInterval(0, 0);
				tabs[0].onEnter();
			});
			assertEquals(right.getCanonicalPath(), tabs[1].getCurrentDirectory().getPath());
		} finally {
			// The flag is static, so it is cleared here to keep it from affecting other tests.
			BrowserTab.synchronizedBrowsing = false;
		}
	}

	/**
	 * Index of the first row whose first column is a FileEntry3 with that name, or −1.
	 */
	static int rowOf(BrowserTab tab, String name) {
		for (int i = 0; i < tab.fileTable.getRowCount(); i++) {
			Object o = tab.fileTable.getValueAt(i, 0);
			if (o instanceof FileEntry3 && name.equals(((FileEntry3) o).getName()))
				return i;
		}
		return -1;
	}

	@Test
	void syncOptionsTurnedOffSurviveSaveAndLoad() {
		SyncEntry e = new SyncEntry();
		e.session = session(false, false);
		e.session.caseSensitive = false;
		// Serializes the entry's options with toOptionString and rebuilds an entry from them
		// through TransferTask.create with type 0, so false values must survive the round trip.
		SyncSession back = ((SyncEntry) TransferTask.create((short) 0, null, null, 0, e.toOptionString())).session;
		assertFalse(back.ignoreDate);
		assertFalse(back.caseSensitive);
	}

	@Test
	void savedSyncWithoutIncludePatternsScansWithoutCrashing() throws Exception {
		// An option string holding only et=1, with no include patterns, still yields a session
		// that can scan.
		SyncSession s = ((SyncEntry) TransferTask.create((short) 0, null, null, 0, "et=1")).session;
		s.sourceRoot = FileEntry3.fromFile(left);
		s.targetRoot = FileEntry3.fromFile(right);
		s.runSync(true, null, null, null);
		s.runSync(false, null, null, null);
		// Without include patterns the scan finds no pair, so the list is empty.
		assertEquals("", actions(s));
	}
}
