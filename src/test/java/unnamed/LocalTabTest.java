package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local file pane as the main window builds it (new DirectorySearchHost(primary)), on a
 * temporary folder: listing, sorting, the filter box, type-ahead, history, new folder, rename and
 * delete. Needs a display (run under xvfb-run).
 */
class LocalTabTest {

	@TempDir
	Path dir;

	DirectorySearchHost tab;

	@BeforeAll
	static void loadResources() throws Exception {
		// Resources must be loaded once before any pane is built.
		ProgramHome.start();
	}

	@BeforeEach
	void makeFolder() throws Exception {
		write(new File(dir.toFile(), "b.txt"), 10);
		write(new File(dir.toFile(), "a.log"), 30);
		new File(dir.toFile(), "sub").mkdir();
		// Built on the event thread, as Swing components must be.
		tab = call(() -> new DirectorySearchHost(true, FileEntry3.fromFile(dir.toFile())));
		// The listing fills in asynchronously, so the test waits for the three entries.
		waitFor(() -> names().size() == 3);
	}

	static void write(File f, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
	}

	/**
	 * Runs c on the event thread and waits. An exception from c is rethrown as itself on the
	 * calling thread.
	 */
	static <T> T call(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls the condition on the event thread every 50 ms, giving up with an AssertionError after
	 * 10 s.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!call(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** The names of the rows below "..", in table order. */
	List<String> names() {
		List<String> names = new ArrayList<>();
		// Starts at 1 because row 0 is the ".." row.
		for (int i = 1; i < tab.fileTable.getRowCount(); i++)
			names.add(((FileEntry3) tab.fileTable.getValueAt(i, 0)).getName());
		return names;
	}

	int rowOf(String name) {
		// A missing name gives indexOf -1, so this returns 0, the ".." row.
		return names().indexOf(name) + 1;
	}

	@Test
	void listsTheFolderWithTheParentRowAndFoldersFirst() throws Exception {
		// The ".." row holds null in the name column.
		assertNull(call(() -> tab.fileTable.getValueAt(0, 0)));
		// Folders come first, then files by name.
		assertEquals(List.of("sub", "a.log", "b.txt"), call(this::names));
		assertEquals(10L, call(() -> tab.fileTable.getValueAt(rowOf("b.txt"), 1)));
		// A folder has no size value.
		assertNull(call(() -> tab.fileTable.getValueAt(rowOf("sub"), 1)));
		// name, size, type, date and attributes ("--": writable, not hidden)
		assertEquals(5, (int) call(() -> tab.fileTable.getColumnCount()));
		assertEquals("--", call(() -> tab.fileTable.getValueAt(rowOf("b.txt"), 4)));
		assertEquals(dir.toFile().getCanonicalPath(), call(() -> tab.pathField.getText()));
	}

	@Test
	void headerClickSortsBySizeAndAgainReverses() throws Exception {
		run(() -> tab.sortByColumn(1));
		// The first click sorts by size ascending (10 before 30); the second reverses. The folder
		// stays first both times.
		waitFor(() -> names().equals(List.of("sub", "b.txt", "a.log")));
		run(() -> tab.sortByColumn(1));
		waitFor(() -> names().equals(List.of("sub", "a.log", "b.txt")));
	}

	@Test
	void filterBoxKeepsMatchingRowsAndEscapeShowsAllAgain() throws Exception {
		run(() -> {
			tab.searchField.setText("*.txt");
			tab.filterEntries(tab.searchField.getText());
			tab.applyFilter();
		});
		waitFor(() -> names().equals(List.of("b.txt")));
		run(() -> {
			// "LO" still matches a.log, although neither its case nor its position agrees with the
			// name.
			tab.searchField.setText("LO");
			tab.filterEntries(tab.searchField.getText());
			tab.applyFilter();
		});
		waitFor(() -> names().equals(List.of("a.log")));
		run(() -> tab.clearFilter());
		waitFor(() -> names().size() == 3);
		// Clearing the filter also empties the box.
		assertEquals("", call(() -> tab.searchField.getText()));
	}

	@Test
	void typeAheadSelectsTheNextNameWithTheLetter() throws Exception {
		run(() -> {
			java.awt.event.KeyEvent key = new java.awt.event.KeyEvent(tab.fileTable, java.awt.event.KeyEvent.KEY_RELEASED,
					0, 0, java.awt.event.KeyEvent.VK_B, 'b');
			new TypeAheadKeyListener(tab).keyReleased(key);
		});
		assertEquals(rowOf("b.txt"), (int) call(() -> tab.fileTable.getSelectedRow()));
	}

	@Test
	void enteringAFolderAndGoingBackThroughTheHistory() throws Exception {
		File sub = new File(dir.toFile(), "sub");
		write(new File(sub, "inner.txt"), 1);
		run(() -> {
			// Select sub and press Enter to enter it.
			tab.fileTable.setRowSelectionInterval(rowOf("sub"), rowOf("sub"));
			tab.onEnter();
		});
		waitFor(() -> names().equals(List.of("inner.txt")));
		run(() -> tab.refreshHistoryMenu());
		// the newest first: sub, then the folder we came from, then Clear History
		HistoryItemAction back = call(() -> (HistoryItemAction) ((AbstractButton) tab.historyMenu.getComponent(1)).getAction());
		run(() -> back.actionPerformed(null));
		waitFor(() -> names().size() == 3);
		assertEquals(dir.toFile().getCanonicalPath(), call(() -> tab.getCurrentDirectory().getDisplayPath()));
		// ".." goes up and selects the folder that was left
		run(() -> tab.changeDirectory(FileEntry3.fromFile(sub)));
		waitFor(() -> names().equals(List.of("inner.txt")));
		run(() -> {
			tab.fileTable.setRowSelectionInterval(0, 0);
			tab.onEnter();
		});
		waitFor(() -> names().size() == 3 && tab.fileTable.getSelectedRow() == rowOf("sub"));
	}

	@Test
	void newFolderRenameAndDeleteShowOnDiskAndInTheListing() throws Exception {
		assertTrue(call(() -> tab.createEntry(tab.getCurrentDirectory(), "made", null, true)));
		waitFor(() -> names().contains("made"));
		assertTrue(new File(dir.toFile(), "made").isDirectory());

		// rename in place: the editor commits the typed name through the table model
		run(() -> tab.fileTable.setValueAt("c.txt", rowOf("b.txt"), 0));
		waitFor(() -> names().contains("c.txt") && !names().contains("b.txt"));
		assertTrue(new File(dir.toFile(), "c.txt").isFile());
		assertFalse(new File(dir.toFile(), "b.txt").exists());

		// delete asks first; the test answers Yes
		run(() -> tab.fileTable.setRowSelectionInterval(rowOf("c.txt"), rowOf("c.txt")));
		// The answering thread starts before deleteFiles. The confirm dialog is modal, so the run
		// call blocks until it is answered.
		Thread answer = answerYes();
		run(() -> tab.deleteFiles(false));
		waitFor(() -> !names().contains("c.txt"));
		answer.join(10000);
		assertFalse(new File(dir.toFile(), "c.txt").exists());
	}

	/** The desktop command: stubs/bin/gnome-open stands in for it and records what it was given in the log. */
	static void desktopCommand(File log) {
		// %p stands for the entry's path. The stub writes each path it gets to the log named in
		// the environment.
		String stub = "env DESKTOP_OPEN_LOG=" + log.getAbsolutePath() + " " + new File("stubs/bin/gnome-open").getAbsolutePath() + " %p";
		// Both commands share the stub, so opens and reveals land in one log in call order.
		SystemLauncher.openFileCommand = stub;
		SystemLauncher.openCommand = stub;
	}

	/** Open and Reveal go through the desktop command. Execute runs the file itself. */
	@Test
	void openRevealAndExecuteHandTheEntryOn() throws Exception {
		File log = new File(dir.toFile(), "open.log");
		desktopCommand(log);
		File script = new File(dir.toFile(), "run.sh");
		// The script touches "ran" in its working directory. The test expects the file in the
		// listed folder, so execute must run there.
		java.nio.file.Files.write(script.toPath(), "#!/bin/sh\ntouch ran\n".getBytes());
		script.setExecutable(true);
		run(() -> tab.refresh());
		waitFor(() -> names().contains("run.sh"));

		run(() -> tab.open((FileEntry3) tab.fileTable.getValueAt(rowOf("a.log"), 0)));
		run(() -> tab.openInFileManager((FileEntry3) tab.fileTable.getValueAt(rowOf("a.log"), 0)));
		run(() -> {
			tab.fileTable.setRowSelectionInterval(rowOf("run.sh"), rowOf("run.sh"));
			tab.execute();
		});
		// Launches are asynchronous: wait for both log lines and the marker file.
		waitFor(() -> log.exists() && java.nio.file.Files.readAllLines(log.toPath()).size() == 2
				&& new File(dir.toFile(), "ran").exists());
		List<String> lines = java.nio.file.Files.readAllLines(log.toPath());
		assertEquals(new File(dir.toFile(), "a.log").getCanonicalPath(), new File(lines.get(0)).getCanonicalPath());
		// the folder that holds the file is shown
		assertEquals(dir.toFile().getCanonicalPath(), new File(lines.get(1)).getCanonicalPath());
	}

	/** Search Web opens the search page for the name; Edit Search lets the text be changed first. */
	@Test
	void searchWebOpensTheSearchPageThroughTheDesktopCommand() throws Exception {
		File log = new File(dir.toFile(), "open.log");
		desktopCommand(log);
		run(() -> {
			tab.fileTable.setRowSelectionInterval(rowOf("a.log"), rowOf("a.log"));
			tab.refreshMenuState();
			item(tab.contextMenu, "Search Web \"a.log\"").doClick();
		});
		Thread typed = SearchTest.answer("OptionPane.okButtonText", "log files");
		// Edit Search opens a modal input dialog. The answering thread was started first, because
		// this call blocks until the dialog is answered.
		run(() -> item(tab.contextMenu, "Edit Search...").doClick());
		typed.join(10000);
		waitFor(() -> log.exists() && java.nio.file.Files.readAllLines(log.toPath()).size() == 2);
		List<String> lines = java.nio.file.Files.readAllLines(log.toPath());
		assertTrue(lines.get(0).startsWith(AppUtils.GOOGLE_SEARCH_URL) && lines.get(0).endsWith("q=a.log"), lines.get(0));
		// The edited text is URL-encoded into the query, so the space becomes "+".
		assertTrue(lines.get(1).endsWith("q=log+files"), lines.get(1));
	}

	@Test
	void moveToMovesTheSelectionIntoTheChosenFolder() throws Exception {
		// A bare folder name, which must resolve against the current folder.
		Thread typed = SearchTest.answer("OptionPane.okButtonText", "sub");
		run(() -> {
			tab.fileTable.setRowSelectionInterval(rowOf("b.txt"), rowOf("b.txt"));
			tab.refreshMenuState();
			item(tab.contextMenu, "Move to...").doClick();
		});
		typed.join(10000);
		waitFor(() -> names().equals(List.of("sub", "a.log")));
		assertTrue(new File(dir.toFile(), "sub/b.txt").isFile());
	}

	@Test
	void viewKeyOpensTheSelectedFileInAViewer() throws Exception {
		// Windows counted first; the viewer shows as one more window.
		int windows = java.awt.Window.getWindows().length;
		run(() -> {
			tab.fileTable.setRowSelectionInterval(rowOf("b.txt"), rowOf("b.txt"));
			// F3, as the context menu shows it, pressed in the pane
			assertTrue(ActionsTest.press(tab.fileTable, javax.swing.JComponent.WHEN_FOCUSED,
					javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F3, 0)));
		});
		waitFor(() -> java.awt.Window.getWindows().length > windows);
	}

	@Test
	void copyUrlPutsTheFileUrlOnTheClipboard() throws Exception {
		run(() -> {
			tab.fileTable.setRowSelectionInterval(rowOf("a.log"), rowOf("a.log"));
			tab.copyUrl(1);
		});
		String text = (String) java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
				.getData(java.awt.datatransfer.DataFlavor.stringFlavor);
		// The clipboard text is a file: URI that leads back to the same file.
		assertEquals(new File(dir.toFile(), "a.log").getCanonicalFile(), new File(new java.net.URI(text)).getCanonicalFile());
	}

	@Test
	void directoryBookmarksAreAddedGoneToAndRemoved() throws Exception {
		// the list lives in the program's config folder: what is there is put back afterwards
		File file = BrowserTab.getBookmarkFile();
		// The real bookmark file is backed up before the test touches it.
		byte[] kept = file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
		// An empty in-memory list, so that stored bookmarks don't show.
		BrowserTab.bookmarks = new java.util.Vector();
		try {
			File sub = new File(dir.toFile(), "sub");
			run(() -> tab.changeDirectory(FileEntry3.fromFile(sub)));
			waitFor(() -> names().isEmpty());
			run(() -> tab.addBookmark());
			assertTrue(BrowserTab.getBookmarkFile().isFile());
			run(() -> tab.changeDirectory(FileEntry3.fromFile(dir.toFile())));
			waitFor(() -> names().size() == 3);

			run(() -> tab.refreshBookmarkMenu());
			// Item 0 is the one bookmark just added.
			BookmarkItemAction go = call(() -> (BookmarkItemAction) ((AbstractButton) tab.bookmarkMenu.getComponent(0)).getAction());
			run(() -> go.actionPerformed(null));
			waitFor(() -> names().isEmpty());
			assertEquals(sub.getCanonicalPath(), call(() -> tab.getCurrentDirectory().getDisplayPath()));

			run(() -> tab.removeBookmark());
			// With the in-memory list dropped, the list read back must be empty as well.
			BrowserTab.bookmarks = null;
			assertTrue(BrowserTab.getBookmarks().isEmpty());
		} finally {
			if (kept != null)
				java.nio.file.Files.write(file.toPath(), kept);
			else
				file.delete();
			// Dropped so that later users start from the file again.
			BrowserTab.bookmarks = null;
		}
	}

	/** The pane in a window, with the name editor on the row of the name (opened again if a listing came in between). */
	JFrame editName(String name) throws Exception {
		JFrame frame = call(() -> {
			JFrame f = new JFrame();
			// The name editor needs a showing table that can take focus.
			f.add(tab);
			f.setSize(640, 480);
			f.setVisible(true);
			return f;
		});
		waitFor(() -> {
			// A listing arriving can end the edit, so the rename is started again until the editor
			// holds focus.
			if (!tab.fileTable.isEditing()) {
				tab.fileTable.setRowSelectionInterval(rowOf(name), rowOf(name));
				tab.rename();
			}
			return tab.fileTable.isEditing() && tab.fileTable.getEditorComponent().isFocusOwner();
		});
		return frame;
	}

	/** A rename to an empty name is refused with one message, and the name stays. */
	@Test
	void renameToAnEmptyNameIsCommittedOnce() throws Exception {
		JFrame frame = editName("b.txt");
		AtomicInteger dialogs = new AtomicInteger();
		// Counts every dialog opened while the empty name is committed.
		java.awt.event.AWTEventListener opened = e -> {
			if (e.getID() == java.awt.event.WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
				dialogs.incrementAndGet();
		};
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(opened, java.awt.AWTEvent.WINDOW_EVENT_MASK);
		try {
			// the name is cleared and Enter pressed in the editor
			SwingUtilities.invokeLater(() -> {
				Component editor = tab.fileTable.getEditorComponent();
				((javax.swing.text.JTextComponent) editor).setText("");
				editor.dispatchEvent(new java.awt.event.KeyEvent(editor, java.awt.event.KeyEvent.KEY_PRESSED,
						System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
			});
			answer(javax.swing.UIManager.getString("OptionPane.okButtonText")).join(10000);
			waitFor(() -> !tab.fileTable.isEditing());
		} finally {
			java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(opened);
			frame.dispose();
		}
		// Exactly one message means the commit ran once.
		assertEquals(1, dialogs.get());
		assertTrue(new File(dir.toFile(), "b.txt").isFile());
	}

	/** A name editor left open while the listing gains folder aaa: the next click renames no other entry. */
	@Test
	void renameLeftOpenWhileTheListingIsReplacedRenamesNoOtherEntry() throws Exception {
		JFrame frame = editName("sub");
		try {
			run(() -> ((javax.swing.text.JTextComponent) tab.fileTable.getEditorComponent()).setText("renamed"));
			// aaa sorts before sub, so it shifts the row the editor was opened on.
			new File(dir.toFile(), "aaa").mkdir();
			run(tab::refresh);
			waitFor(() -> rowOf("aaa") == 1);
			// A click on another row ends the edit.
			run(() -> click(tab.fileTable, tab.fileTable.getCellRect(rowOf("b.txt"), 1, true).getLocation(), 1));
			waitFor(() -> !tab.fileTable.isEditing());
			// Checks for a second that no folder was renamed, in case a rename lands late.
			for (int i = 0; i < 10; i++, Thread.sleep(100))
				assertTrue(new File(dir.toFile(), "aaa").isDirectory() && new File(dir.toFile(), "sub").isDirectory());
		} finally {
			frame.dispose();
		}
	}

	/** Presses Yes in the next confirmation dialog that shows. */
	static Thread answerYes() {
		return answer(javax.swing.UIManager.getString("OptionPane.yesButtonText"));
	}

	/** Presses the button in the dialogs that show, until none is left. */
	static Thread answer(String button) {
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			boolean clicked = false;
			while (System.currentTimeMillis() < end) {
				AbstractButton yes = null;
				// Takes the first showing dialog that has the button.
				for (Window w : Window.getWindows())
					if (yes == null && w instanceof JDialog && w.isShowing())
						yes = find((JDialog) w, button);
				// pressed again until the dialog is gone
				if (yes != null) {
					// The button is pressed on the event thread. The loop ends once no such button
					// shows after a press, after 10 s, or on interrupt.
					SwingUtilities.invokeLater(yes::doClick);
					clicked = true;
				} else if (clicked) {
					return;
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
	 * A click of mouse button 1 or 3 (the popup trigger, on press) at p in c, delivered as AWT does:
	 * to the deepest component there that listens to the mouse.
	 */
	static void click(Component c, Point p, int button) {
		Component target = SwingUtilities.getDeepestComponentAt(c, p.x, p.y);
		// Climbs to the nearest ancestor that has mouse listeners, as AWT would deliver to it.
		while (target.getMouseListeners().length == 0)
			target = target.getParent();
		Point at = SwingUtilities.convertPoint(c, p, target);
		int down = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		long now = System.currentTimeMillis();
		// For button 3 the press carries the popup-trigger flag. All three events share one
		// timestamp.
		target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, now, down, at.x, at.y, 1, button == 3, button));
		target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_RELEASED, now, 0, at.x, at.y, 1, false, button));
		target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, now, 0, at.x, at.y, 1, false, button));
	}

	/** The item at the path of texts (a submenu's, then its item's) in a menu as the pane built it. */
	static javax.swing.JMenuItem item(javax.swing.JComponent menu, String... path) {
		// A JMenu keeps its items in its popup, so getMenuComponents is used, not getComponents.
		for (java.awt.Component c : menu instanceof javax.swing.JMenu ? ((javax.swing.JMenu) menu).getMenuComponents() : menu.getComponents())
			if (c instanceof javax.swing.JMenuItem && path[0].equals(((javax.swing.JMenuItem) c).getText()))
				return path.length == 1 ? (javax.swing.JMenuItem) c : item((javax.swing.JMenuItem) c, java.util.Arrays.copyOfRange(path, 1, path.length));
		throw new AssertionError("no menu item " + path[0]);
	}

	/**
	 * Depth first; returns the first button whose text matches exactly, or null if none does.
	 */
	static AbstractButton find(java.awt.Container c, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof java.awt.Container) {
				AbstractButton b = find((java.awt.Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
