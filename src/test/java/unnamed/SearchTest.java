/*
 * Tests file search, Find in the text viewer and CRC (.sfv) creation and checking against a small
 * tree rebuilt in a fresh temporary folder before each test. Rule tests go through search(), which
 * walks the root's children with a FileVisitor and returns the sorted names of the matches. GUI
 * tests build and drive Swing components on the event thread through run and call, and poll with
 * waitFor for work that finishes later. The field and invoke helpers reach private members by
 * reflection, and answer presses an option pane button from a separate thread. startProgram builds
 * the main window once for the class, and the .sfv test reads its selected site back through
 * AppContext.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resources.bundle.StringUtil;

/**
 * Search files (by name, depth, size, date, content, attributes, inside archives), Find in the
 * text viewer, and Create/Verify CRC (.sfv) on a temporary tree. The pane, dialog and viewer tests
 * need a display (run under xvfb-run).
 */
class SearchTest {

	/**
	 * This is an instance field, so JUnit gives each test its own empty folder, and no file
	 * written by one test is seen by another.
	 */
	@TempDir
	Path dir;

	/**
	 * Set in makeTree as the File view of dir; every path given to write is relative to it.
	 */
	File root;

	/**
	 * A fixed instant that falls between the timestamp given to old.txt and the current time at
	 * which the other files are written, so it splits them in the date tests.
	 */
	static final long Y2010 = 1262304000000L;

	/** The program's folder, options and main window, as MainFrameWindow starts them. */
	@BeforeAll
	static void startProgram() throws Exception {
		// Runs once for the whole class. The main window started here is the one the .sfv test
		// reaches through AppContext.getInstance().selectedSite.
		ProgramHome.start();
		// The frame is built and shown on the event thread, and invokeAndWait makes startProgram
		// return only after main.start() has returned.
		run(() -> {
			JFrame frame = new JFrame();
			MainFrame main = new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
			frame.setVisible(true);
			main.start();
		});
	}

	@BeforeEach
	void makeTree() throws Exception {
		root = dir.toFile();
		// 18 bytes, with "Needle" capitalised, so the size test can match it exactly and the
		// content tests can tell case-sensitive from case-insensitive matching.
		write("a.txt", "hello Needle world");
		// A new char array holds 2000 '\0' characters, and replace turns them into 2000 'x' bytes.
		// This makes notes.log the only file above 100 bytes.
		write("notes.log", new String(new char[2000]).replace('\0', 'x'));
		write("sub/b.txt", "no match here");
		// Two folders below the root. With the walk starting at depth 0 for the root's children,
		// c.txt lies at depth 2, which the depth test relies on.
		write("sub/deep/c.txt", "needle deep down");
		// Sets the modification time on the File that write returns, earlier than Y2010, so
		// old.txt alone passes the "before" date filter.
		write("old.txt", "old").setLastModified(946684800000L);
	}

	/**
	 * Creates missing parent folders so nested paths such as sub/deep/c.txt work. Existing files
	 * are overwritten, and the File is returned for further changes.
	 */
	File write(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Walks the tree as FileBrowserModel.processFiles does for a folder root; sorted names. */
	List<String> search(SearchOptions options) throws Exception {
		FileVisitor found = new FileVisitor();
		// Both callbacks do nothing; each child is given this listener before its walk so the walk
		// has a listener to report to.
		SearchListener listener = new SearchListener() {
			public void fileStarted(FileEntry3 file) {
			}

			public void fileSkipped(FileEntry3 file) {
			}
		};
		// The root folder itself is never a candidate; each of its children starts a walk at depth
		// 0 with the same visitor collecting matches.
		for (FileEntry3 child : FileEntry3.fromFile(root).listChildren()) {
			child.listener = listener;
			child.walk(found, 0, options);
		}
		// Sorting makes the asserts independent of the order in which the walk meets files.
		return names(found.getMessagesArray());
	}

	static List<String> names(FileEntry3[] files) {
		List<String> names = new ArrayList<>();
		for (FileEntry3 f : files)
			names.add(f.getName());
		Collections.sort(names);
		return names;
	}

	/**
	 * Only the name pattern is set; every other filter keeps the default from SearchOptions.
	 */
	static SearchOptions named(String pattern) {
		SearchOptions o = new SearchOptions();
		o.namePattern = pattern;
		return o;
	}

	// --- the job, from the local pane

	@Test
	void searchFromTheLocalPaneFindsTheFilesAndFeedsThemIntoThePane() throws Exception {
		DirectorySearchHost tab = call(() -> new DirectorySearchHost(true, FileEntry3.fromFile(root)));
		run(tab::showSearch);
		// showSearch has already returned under invokeAndWait, so the dialog it opened is looked
		// up among the open windows. The first showing FileSearchDialog is taken.
		FileSearchDialog dialog = call(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FileSearchDialog && w.isShowing())
					return (FileSearchDialog) w;
			return null;
		});
		// A private field, read by reflection. Setting its editor text below enters the pattern
		// into the combo box.
		JComboBox pattern = (JComboBox) field(dialog, "searchPatternCombo");
		// The pattern is set and the private startSearch is invoked in the same event-thread task,
		// so the search starts with "*.txt" in place.
		run(() -> {
			pattern.getEditor().setItem("*.txt");
			invoke(dialog, "startSearch");
		});
		// The search completes after startSearch returns, so the test polls the dialog's searching
		// flag until it turns false.
		waitFor(() -> !dialog.searching);
		// All four .txt files are found at any depth, while notes.log and the folders do not
		// match.
		assertEquals(List.of("a.txt", "b.txt", "c.txt", "old.txt"),
				call(() -> names(((FileVisitor) dialog.results).getMessagesArray())));

		run(dialog::feedResults);
		// Feeding fills the tab's table later, so the rows are polled. Null values in column 0 are
		// skipped, and the remaining names are sorted before comparing.
		waitFor(() -> {
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < tab.fileTable.getRowCount(); i++) {
				Object v = tab.fileTable.getValueAt(i, 0);
				if (v != null)
					rows.add(((FileEntry3) v).getName());
			}
			Collections.sort(rows);
			return rows.equals(List.of("a.txt", "b.txt", "c.txt", "old.txt"));
		});
		// After feeding its results, the dialog is no longer displayable.
		assertFalse(call(dialog::isDisplayable));
	}

	// --- the rules the search rests on

	@Test
	void byNameWithWildcardOrRegexAndCase() throws Exception {
		assertEquals(List.of("a.txt", "b.txt", "c.txt", "old.txt"), search(named("*.txt")));
		// "?" matches exactly one character, and folders are candidates too, so only the folder
		// sub matches.
		assertEquals(List.of("sub"), search(named("s?b")));
		// The default name match ignores case, so "A.TXT" finds a.txt; with caseSensitive set, it
		// finds nothing.
		assertEquals(List.of("a.txt"), search(named("A.TXT")));
		SearchOptions sensitive = named("A.TXT");
		sensitive.caseSensitive = true;
		assertEquals(List.of(), search(sensitive));
		SearchOptions regex = named("(a|b)\\.txt");
		regex.regex = true;
		assertEquals(List.of("a.txt", "b.txt"), search(regex));
	}

	@Test
	void depthLimitsHowFarBelowTheRootTheWalkGoes() throws Exception {
		SearchOptions o = named("*.txt");
		// With maxDepth 1 only the root's own files are reached; 2 adds b.txt in sub, and c.txt in
		// sub/deep still lies beyond the limit.
		o.maxDepth = 1;
		assertEquals(List.of("a.txt", "old.txt"), search(o));
		o.maxDepth = 2;
		assertEquals(List.of("a.txt", "b.txt", "old.txt"), search(o));
	}

	@Test
	void bySizeWithEachOperatorLeavingFoldersOut() throws Exception {
		// Every file and folder matches "*", so only the size filter decides, and the folders sub
		// and deep never appear in any result. Operator 0 with 18 bytes keeps only a.txt, whose
		// size is exactly 18. Operator 1 with 100 bytes keeps only notes.log at 2000. Operator 2
		// with 5 bytes keeps only old.txt at 3, since b.txt (13), c.txt (16) and a.txt (18) are
		// larger.
		SearchOptions o = named("*");
		o.sizeFilter = true;
		o.sizeBytes = 18;
		o.sizeOperator = 0;
		assertEquals(List.of("a.txt"), search(o));
		o.sizeBytes = 100;
		o.sizeOperator = 1;
		assertEquals(List.of("notes.log"), search(o));
		o.sizeBytes = 5;
		o.sizeOperator = 2;
		assertEquals(List.of("old.txt"), search(o));
	}

	@Test
	void byModificationDateAfterAndBefore() throws Exception {
		SearchOptions o = named("*.txt");
		o.dateFilter = true;
		o.dateAfter = new Date(Y2010);
		// a.txt, b.txt and c.txt were written now, after Y2010; old.txt was set earlier.
		assertEquals(List.of("a.txt", "b.txt", "c.txt"), search(o));
		// A null dateAfter drops that bound, so only dateBefore applies.
		o.dateAfter = null;
		o.dateBefore = new Date(Y2010);
		assertEquals(List.of("old.txt"), search(o));
	}

	@Test
	void byContentWithCaseRegexAndNotContaining() throws Exception {
		// a match that straddles the 64 KiB blocks the content is read in
		byte[] big = new byte[70000];
		Arrays.fill(big, (byte) 'x');
		// "needle" occupies bytes 65533 to 65538: three bytes fall before the 65536 boundary and
		// three after it.
		System.arraycopy("needle".getBytes(StandardCharsets.US_ASCII), 0, big, 65533, 6);
		Files.write(new File(root, "big.dat").toPath(), big);

		SearchOptions o = named("*");
		o.containsText = true;
		o.text = "needle";
		// Without case sensitivity "Needle" in a.txt also matches, and big.dat is found despite
		// the split. b.txt, notes.log and old.txt do not contain the text.
		assertEquals(List.of("a.txt", "big.dat", "c.txt"), search(o));
		o.textCaseSensitive = true;
		o.text = "Needle";
		assertEquals(List.of("a.txt"), search(o));
		o.textCaseSensitive = false;
		o.textRegex = true;
		// As a regex, "nee+dle\s+deep" matches "needle deep" in c.txt only; a.txt has "Needle
		// world" instead.
		o.text = "nee+dle\\s+deep";
		assertEquals(List.of("c.txt"), search(o));

		SearchOptions not = named("*.txt");
		not.containsText = true;
		not.text = "needle";
		not.textNotContaining = true;
		// Inverted: of the .txt files, the ones without "needle" (in any case) are listed, which
		// are b.txt and old.txt.
		assertEquals(List.of("b.txt", "old.txt"), search(not));
	}

	@Test
	void hiddenAttributeOnLocalFiles() throws Exception {
		// A name starting with a dot counts as hidden on Unix-like systems, so with the hidden
		// filter on it is the only .txt file found.
		write(".secret.txt", "s");
		SearchOptions o = named("*.txt");
		o.attributesFilter = true;
		o.hidden = true;
		assertEquals(List.of(".secret.txt"), search(o));
	}

	@Test
	void archivesAreSearchedOnlyWhenAsked() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
			zip.putNextEntry(new ZipEntry("inner.txt"));
			zip.write("needle".getBytes(StandardCharsets.US_ASCII));
			zip.closeEntry();
		}
		SearchOptions o = named("inner.txt");
		// Without the archives option, pack.zip is only a file whose name does not match, so its
		// entry is not reached.
		assertEquals(List.of(), search(o));
		o.archives = true;
		// With archives on, the entry inside the zip is reported under its own name.
		assertEquals(List.of("inner.txt"), search(o));
	}

	@Test
	void searchingInsideArchivesIsRefusedWhenUnlicensed() throws Exception {
		DirectorySearchHost tab = call(() -> new DirectorySearchHost(true, FileEntry3.fromFile(root)));
		FileSearchDialog dialog = call(() -> new FileSearchDialog(tab));
		JCheckBox archives = (JCheckBox) field(dialog, "archivesCheck");
		AppContext.getInstance().licensed = false;
		// Started before the click, because clicking while unlicensed opens a dialog that waits
		// for a reply. The thread answers it with the No button.
		Thread answer = answer("OptionPane.noButtonText");
		run(archives::doClick);
		// Waits up to 10 seconds for the answering thread to end.
		answer.join(10000);
		assertFalse(call(archives::isSelected));
		try {
			// The flag is set back to false in finally, so later tests start unlicensed.
			AppContext.getInstance().licensed = true; // the test's own licensed state
			run(archives::doClick);
			assertTrue(call(archives::isSelected));
		} finally {
			AppContext.getInstance().licensed = false;
			run(dialog::dispose);
		}
	}

	// --- Find in the text viewer

	@Test
	void findNextMovesToTheNextMatchAndReverseGoesBack() throws Exception {
		TextViewerPanel viewer = call(TextViewerPanel::new);
		run(() -> {
			viewer.getComponent();
			// In "one foo two FOO three", "foo" starts at index 4 and "FOO" at index 12. Searching
			// forward from caret 0, the first findNext selects index 4, the second selects 12
			// (because case is ignored), and findNext(true) searches back to 4.
			viewer.textArea.setText("one foo two FOO three");
			viewer.textArea.setCaretPosition(0);
			viewer.findDialog.searchText = "foo";
			viewer.findDialog.caseSensitive = false;
			viewer.findDialog.searchForward = true;
			viewer.findNext(false);
		});
		assertEquals(4, (int) call(viewer.textArea::getSelectionStart));
		run(() -> viewer.findNext(false));
		assertEquals(12, (int) call(viewer.textArea::getSelectionStart));
		assertEquals("FOO", call(viewer.textArea::getSelectedText));
		run(() -> viewer.findNext(true));
		assertEquals(4, (int) call(viewer.textArea::getSelectionStart));
	}

	// --- Create and verify CRC (.sfv)

	/** Tools > Create CRC on the files selected in the main window's local pane, then Verify. */
	@Test
	void sfvCreatedThenVerifiedAndAChangedByteIsReported() throws Exception {
		File one = write("pair/one.txt", "123456789");
		// The CRC-32 of "abc" is 352441C2, the value expected on the last line of the .sfv file.
		File two = write("pair/two.txt", "abc");
		DirectorySearchHost tab = (DirectorySearchHost) AppContext.getInstance().selectedSite;
		run(() -> tab.changeDirectory(FileEntry3.fromFile(one.getParentFile())));
		// Waits until the table has reloaded for the new folder with nothing selected, so
		// selectAll covers its rows.
		waitFor(() -> tab.getSelectedEntries().length == 0 && tab.fileTable.getRowCount() == 3);
		run(() -> tab.fileTable.selectAll());
		run(MainFrame::createCrc);
		// named after the folder when several files are selected; CRC-32 of "123456789" is
		// CBF43926, written in capitals as .sfv files have it
		File sfv = new File(one.getParentFile(), "pair.sfv");
		// The .sfv file is written later, so the test polls until the two.txt line ends it,
		// meaning both files have been written.
		waitFor(() -> sfv.exists() && new String(Files.readAllBytes(sfv.toPath()), StandardCharsets.UTF_8)
				.endsWith("two.txt 352441C2"));
		String text = new String(Files.readAllBytes(sfv.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("; "), text);
		assertTrue(text.contains("one.txt CBF43926"), text);

		List<String> messages = verify(tab, sfv);
		// The expected texts are translated through StringUtil so the asserts match the bundle's
		// wording.
		String ok = StringUtil.tran("ok"), error = StringUtil.tran("Error");
		assertTrue(messages.get(messages.size() - 1).startsWith(ok + " 2/2, " + error + " 0 "), messages.toString());

		byte[] changed = Files.readAllBytes(two.toPath());
		// Index 1 turns "abc" into "aBc", which changes two.txt's CRC while one.txt stays intact.
		// The summary then reads ok 1/2, Error 1, with CRC Error 1.
		changed[1] = 'B';
		Files.write(two.toPath(), changed);
		messages = verify(tab, sfv);
		assertTrue(messages.contains(error + " two.txt"), messages.toString());
		assertTrue(messages.contains(ok + " one.txt"), messages.toString());
		assertTrue(messages.get(messages.size() - 1).startsWith(ok + " 1/2, " + error + " 1 (" + StringUtil.tran("CRC Error") + " 1,"),
				messages.toString());
	}

	/** Runs Verify CRC on the file and returns the messages of its dialog once it has finished. */
	static List<String> verify(DirectorySearchHost tab, File sfv) throws Exception {
		// Starts Verify on the single .sfv file; the results show in a ProgressDialog filled
		// later.
		tab.fileModel.verifyCrcFiles(Collections.singletonList(FileEntry3.fromFile(sfv)));
		AtomicReference<List<String>> result = new AtomicReference<>();
		// Scans open windows for a showing ProgressDialog and reads the messages of the first
		// JList found in it. It is done once the last message contains the translated "CRC Error",
		// which only the summary line is expected to hold. The dialog is disposed so the next
		// verify call cannot read stale messages. The AtomicReference carries the list out of the
		// lambda.
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof ProgressDialog && w.isShowing()) {
					JList list = find((Container) w, JList.class);
					ListModel model = list.getModel();
					List<String> messages = new ArrayList<>();
					for (int i = 0; i < model.getSize(); i++)
						messages.add(String.valueOf(model.getElementAt(i)));
					if (!messages.isEmpty() && messages.get(messages.size() - 1).contains(StringUtil.tran("CRC Error"))) {
						result.set(messages);
						w.dispose();
						return true;
					}
				}
			}
			return false;
		});
		return result.get();
	}

	// --- helpers

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField only looks at the object's exact class, so inherited fields are not
		// found; setAccessible opens private ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void invoke(Object o, String name) {
		try {
			// Only no-argument methods declared on the exact class are found. Checked exceptions
			// are wrapped so this can run inside a Runnable.
			Method m = o.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			m.invoke(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Depth-first in component order: each child is tested before its own children are searched,
	 * and the first match wins. Returns null when none matches.
	 */
	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Presses the option pane button with the given UIManager text once a dialog shows it. */
	static Thread answer(String buttonKey) {
		return answer(buttonKey, null);
	}

	/** The same, after typing the text into the dialog's text field when one is given (an input dialog). */
	static Thread answer(String buttonKey, String typed) {
		// Polls every 100 ms for up to 10 seconds for any showing JDialog holding a button whose
		// text equals the UIManager label. Typing and the click happen on the event thread through
		// invokeLater, and the thread then ends. It ends quietly on timeout or interrupt.
		Thread t = new Thread(() -> {
			String label = javax.swing.UIManager.getString(buttonKey);
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						AbstractButton button = findButton((JDialog) w, label);
						if (button != null) {
							javax.swing.JTextField field = typed == null ? null : find((JDialog) w, javax.swing.JTextField.class);
							SwingUtilities.invokeLater(() -> {
								if (field != null)
									field.setText(typed);
								button.doClick();
							});
							return;
						}
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.start();
		return t;
	}

	/**
	 * Matches the button text exactly, searching depth-first like find.
	 */
	static AbstractButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = findButton((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static <T> T call(Callable<T> c) throws Exception {
		return LocalTabTest.call(c);
	}

	static void run(Runnable r) throws Exception {
		// invokeAndWait blocks until r has run on the event thread, so it cannot be called from
		// the event thread itself.
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Checks the condition through call, then sleeps 50 ms between checks. After 15 seconds
	 * without success it throws an AssertionError with the message "timed out".
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!call(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}
}
