package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archives in the local pane: zip and tar files made by the installed zip and tar tools are
 * browsed, read, added to, extracted and changed through LocalFileNode, then the same tools read
 * the result. The popup's archive items of the main window's local pane, run by its queue.
 */
class ArchivesTest {
	/**
	 * JUnit makes a fresh folder for each test, so archives changed by one test never reach the
	 * next.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void makeArchives() throws Exception {
		// The archives are built from inside src, so their only top-level entry is "docs", not
		// "src/docs".
		Path src = Files.createDirectories(dir.resolve("src/docs"));
		Files.write(src.resolve("readme.txt"), "first line\n".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("plain.txt"), "plain\n".getBytes(StandardCharsets.UTF_8));
		// The working folder is src, so "../t.zip" puts the archive beside plain.txt in the test
		// folder.
		run(dir.resolve("src"), "zip", "-qr", "../t.zip", "docs");
		run(dir.resolve("src"), "tar", "czf", "../t.tgz", "docs");
		run(dir.resolve("src"), "tar", "cjf", "../t.tar.bzip2", "docs");
		// GlobalOptions is one shared instance and tarSupportOption turns this off, so it is set
		// on before and after every test.
		GlobalOptions.getInstance().doubleClickTarSupport = true;
	}

	@AfterEach
	void unmount() throws Exception {
		// ArchiveFile keeps its mounts in static state; unmounting them here keeps one test's open
		// archives out of the next.
		ArchiveFile.unmountAll();
		GlobalOptions.getInstance().doubleClickTarSupport = true;
	}

	/**
	 * Error output is merged into the output so a failing tool's message shows in the assertion.
	 * The output is read to its end before waitFor, so a full pipe cannot stall the tool.
	 */
	private static String run(Path cwd, String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(cwd.toFile()).redirectErrorStream(true).start();
		String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), String.join(" ", cmd) + ": " + out);
		return out;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// InputStream.read with a non-empty buffer returns at least one byte or -1, so this stops
		// only at end of stream.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void write(FileEntry3 node, String text) throws Exception {
		OutputStream out = node.openOutput();
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private static List<String> names(FileEntry3 folder) {
		List<String> names = new ArrayList<String>();
		for (FileEntry3 child : folder.listChildren())
			names.add(child.getName());
		return names;
	}

	/** Open an archive as a folder, enter its folder, view a file, add one: for zip and both tar kinds. */
	@Test
	void browseReadAndAdd() throws Exception {
		// Each row holds the archive name, then a command that prints one entry to stdout: unzip
		// -p, or tar with O for the gzip and bzip2 kinds. The entry name is added when the command
		// runs.
		String[][] kinds = { { "t.zip", "unzip", "-p", "t.zip" }, { "t.tgz", "tar", "xzOf", "t.tgz" },
				{ "t.tar.bzip2", "tar", "xjOf", "t.tar.bzip2" } };
		for (String[] kind : kinds) {
			LocalFileNode archive = LocalFileNode.fromPath(dir.resolve(kind[0]).toString());
			assertTrue(archive.isArchive(), kind[0]);
			assertTrue(archive.isDirectory(), kind[0]);
			// Even the archive file itself counts as inside an archive.
			assertTrue(archive.inArchive, kind[0]);
			assertEquals(Arrays.asList("docs"), names(archive), kind[0]);

			// Index 0 relies on "docs" being the only entry, as checked just above.
			FileEntry3 docs = archive.listChildren()[0];
			assertTrue(docs.isDirectory());
			FileEntry3 readme = docs.listChildren()[0];
			assertEquals("readme.txt", readme.getName());
			assertTrue(readme.isFile());
			assertArrayEquals("first line\n".getBytes(StandardCharsets.UTF_8), readAll(readme.openInput()));

			write(LocalFileNode.resolve(archive, "added.txt", false), "added\n");
			// The added entry has to be written out to the file before the outside tool can read
			// it.
			ArchiveFile.close();
			assertEquals("added\n", run(dir, kind[1], kind[2], kind[3], "added.txt"), kind[0]);
		}
	}

	/** Copy a local file into an open archive the way the queue does, then extract the archive to a folder. */
	@Test
	void copyInAndExtractToFolder() throws Exception {
		LocalFileNode archive = LocalFileNode.fromPath(dir.resolve("t.zip").toString());
		LocalFileNode target = LocalFileNode.resolve(archive, "plain.txt", false);
		ArchiveFile.copyFile(dir.resolve("plain.txt").toFile(), target.file);
		ArchiveFile.close();
		assertTrue(run(dir, "unzip", "-l", "t.zip").contains("plain.txt"));

		File out = Files.createDirectories(dir.resolve("out")).toFile();
		// Only top-level files are copied, so the "docs" folder is skipped and only plain.txt
		// lands in out.
		for (FileEntry3 entry : archive.listChildren()) {
			if (entry.isFile()) {
				OutputStream o = FileEntry3.fromFile(new File(out, entry.getName())).openOutput();
				InputStream in = entry.openInput();
				ArchiveFile.copyStream(in, o);
				in.close();
				o.close();
			}
		}
		assertEquals("plain\n", new String(Files.readAllBytes(out.toPath().resolve("plain.txt")), StandardCharsets.UTF_8));
	}

	/** Appending to an entry keeps what it held; an unmounted archive is read back by unzip. */
	@Test
	void appendKeepsOldContent() throws Exception {
		LocalFileNode archive = LocalFileNode.fromPath(dir.resolve("t.zip").toString());
		LocalFileNode log = LocalFileNode.resolve(archive, "log.txt", false);
		write(log, "one\n");
		// With true the stream appends, so "one\n" has to survive in front of "two\n".
		OutputStream out = log.openAppendOutput(true);
		out.write("two\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		// Unmounting, not close(), is what writes the entry back here.
		ArchiveFile.unmountAll();
		assertEquals("one\ntwo\n", run(dir, "unzip", "-p", "t.zip", "log.txt"));
	}

	/** Delete inside an archive, then release the archives as the pane does. */
	@Test
	void deleteInsideArchive() throws Exception {
		LocalFileNode archive = LocalFileNode.fromPath(dir.resolve("t.tgz").toString());
		FileEntry3 docs = archive.listChildren()[0];
		// delete reports through the listener. A proxy answering null to every call only works
		// while the methods delete calls return void or an object; a primitive return type would
		// throw.
		docs.listener = (SearchListener) Proxy.newProxyInstance(SearchListener.class.getClassLoader(),
				new Class[] { SearchListener.class }, (proxy, method, args) -> null);
		assertTrue(docs.delete());
		ArchiveFile.releaseAll();
		// Deleting docs takes readme.txt with it, so tar's listing no longer names it.
		assertFalse(run(dir, "tar", "tzf", "t.tgz").contains("readme.txt"));
	}

	/** Tar types are archives only while tar support is on; zip types always are. */
	@Test
	void tarSupportOption() throws Exception {
		// With tar support off, a .tgz is a plain file, while a .zip still opens as a folder.
		GlobalOptions.getInstance().doubleClickTarSupport = false;
		LocalFileNode tgz = LocalFileNode.fromPath(dir.resolve("t.tgz").toString());
		assertFalse(tgz.isArchive());
		assertFalse(tgz.isDirectory());
		assertTrue(tgz.isFile());
		assertTrue(LocalFileNode.fromPath(dir.resolve("t.zip").toString()).isDirectory());
	}

	/** A plain file with an archive name holds no entries: writing into it fails and leaves it as it was. */
	@Test
	void falseArchiveRefusesEntries() throws Exception {
		Files.write(dir.resolve("bad.zip"), "not a zip".getBytes(StandardCharsets.UTF_8));
		LocalFileNode bad = LocalFileNode.fromPath(dir.resolve("bad.zip").toString());
		assertFalse(bad.isDirectory());
		assertTrue(bad.isFile());
		LocalFileNode inside = LocalFileNode.fromPath(dir.resolve("bad.zip").resolve("x.txt").toString());
		// The entry cannot be opened, and the next line checks that the file's bytes are left
		// untouched.
		assertThrows(FileNotFoundException.class, () -> inside.openOutput());
		assertEquals("not a zip", new String(Files.readAllBytes(dir.resolve("bad.zip")), StandardCharsets.UTF_8));
	}

	/** The main window's left pane, on the test folder; its queue does the copies. */
	private DirectorySearchHost pane() throws Exception {
		// The shared main window and its queue are built once, by the first test that finds no
		// scheduler.
		if (AppContext.getInstance().scheduler == null)
			QueueTest.window();
		GlobalOptions.getInstance().doubleClickTarSupport = true;
		DirectorySearchHost tab = LocalTabTest.call(() -> new DirectorySearchHost(true, FileEntry3.fromFile(dir.toFile())));
		AppContext.getInstance().primarySite = tab;
		// The listing loads in the background; rows are read only after the archive shows up.
		LocalTabTest.waitFor(() -> rows(tab).contains("t.zip"));
		return tab;
	}

	private static List<String> rows(BrowserTab tab) {
		List<String> names = new ArrayList<String>();
		// Row 0 is the parent folder, so names start at row 1.
		for (int i = 1; i < tab.fileTable.getRowCount(); i++)
			names.add(((FileEntry3) tab.fileTable.getValueAt(i, 0)).getName());
		return names;
	}

	/** The action of the given type in the popup of the row, as a right-click on it builds it. */
	private static <T> T popup(BrowserTab tab, String row, Class<T> type) throws Exception {
		return LocalTabTest.call(() -> {
			// The +1 undoes the parent-row offset. A missing name gives -1 + 1 = 0, which selects
			// the parent row.
			int i = rows(tab).indexOf(row) + 1;
			tab.fileTable.setRowSelectionInterval(i, i);
			// The popup's items follow the selection only after this refresh.
			tab.refreshMenuState();
			for (java.awt.Component c : tab.contextMenu.getComponents())
				if (c instanceof AbstractButton && type.isInstance(((AbstractButton) c).getAction()))
					return type.cast(((AbstractButton) c).getAction());
			throw new AssertionError("no " + type.getSimpleName() + " for " + row);
		});
	}

	/** Types the name into the prompt the action opens and presses OK. */
	private static void answer(Runnable action, String name) throws Exception {
		JDialog ask = OptionsDialogTest.opened(JDialog.class, action);
		LocalTabTest.run(() -> {
			OptionsDialogTest.find(ask, JTextField.class).get(0).setText(name);
			// The OK button is found by the look and feel's own label, so the lookup holds in any
			// locale.
			OptionsDialogTest.button(ask, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
		});
	}

	private static String text(Path file) throws Exception {
		// This gives null until the file exists as a regular file, so polling waits can call it
		// early.
		return Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
	}

	/** What unzip prints for the entry, asked until it reads it: the queue writes the archive while the test waits. */
	private String unzipped(String zip, String entry) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		String[] out = new String[1];
		QueueTest.waitFor(() -> {
			Process p = new ProcessBuilder("unzip", "-p", zip, entry).directory(dir.toFile()).start();
			out[0] = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
			// unzip exits non-zero until the queue has written a complete archive that holds the
			// entry, so earlier tries fail and are repeated.
			return p.waitFor() == 0;
		});
		return out[0];
	}

	/** Extract Here on an archive row writes its folders and files into the pane's folder, which shows them. */
	@Test
	void extractHere() throws Exception {
		DirectorySearchHost tab = pane();
		ExtractHereAction extract = popup(tab, "t.zip", ExtractHereAction.class);
		LocalTabTest.run(() -> extract.actionPerformed(null));
		LocalTabTest.waitFor(() -> "first line\n".equals(text(dir.resolve("docs/readme.txt"))) && rows(tab).contains("docs"));
	}

	/** Extract To asks for a folder with a chooser and writes the entries there. */
	@Test
	void extractTo() throws Exception {
		DirectorySearchHost tab = pane();
		File out = Files.createDirectories(dir.resolve("out")).toFile();
		ExtractToAction extract = popup(tab, "t.tgz", ExtractToAction.class);
		// The chooser blocks the thread that shows it, so the action runs later on the event
		// thread while the test polls for the chooser.
		SwingUtilities.invokeLater(() -> extract.actionPerformed(null));
		QueueTest.waitFor(() -> chooser() != null);
		LocalTabTest.run(() -> {
			chooser().setSelectedFile(out);
			chooser().approveSelection();
		});
		LocalTabTest.waitFor(() -> "first line\n".equals(text(out.toPath().resolve("docs/readme.txt"))));
	}

	static JFileChooser chooser() {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && !OptionsDialogTest.find(w, JFileChooser.class).isEmpty())
				return OptionsDialogTest.find(w, JFileChooser.class).get(0);
		return null;
	}

	/** Add To Archive asks for a name; a name with no archive ending becomes a zip, which unzip reads. */
	@Test
	void addToArchive() throws Exception {
		DirectorySearchHost tab = pane();
		AddToArchiveAction add = popup(tab, "plain.txt", AddToArchiveAction.class);
		answer(() -> add.actionPerformed(null), "pack");
		// The name "pack" has no archive ending, so the action adds ".zip".
		assertEquals("plain\n", unzipped("pack.zip", "plain.txt"));
		LocalTabTest.waitFor(() -> rows(tab).contains("pack.zip"));
	}

	/** Add to "src.zip" packs the selected folder with its content into the zip named after it. */
	@Test
	void addToNamedArchive() throws Exception {
		DirectorySearchHost tab = pane();
		AddItemToArchiveAction add = popup(tab, "src", AddItemToArchiveAction.class);
		assertEquals("Add to \"src.zip\"", add.getValue(javax.swing.Action.NAME));
		LocalTabTest.run(() -> add.actionPerformed(null));
		// The entry path starts with "src/", so the folder itself is packed, not just its content.
		assertEquals("first line\n", unzipped("src.zip", "src/docs/readme.txt"));
	}

	/** An archive name that exists is refused with a message, an empty one makes nothing. */
	@Test
	void addToArchiveRefusesAnExistingOrEmptyName() throws Exception {
		DirectorySearchHost tab = pane();
		byte[] zip = Files.readAllBytes(dir.resolve("t.zip"));
		java.util.Set<String> files = new java.util.TreeSet<String>(Arrays.asList(dir.toFile().list()));
		AddToArchiveAction add = popup(tab, "plain.txt", AddToArchiveAction.class);
		answer(() -> add.actionPerformed(null), "t.zip");
		// The error dialog comes from the previous answer; the empty action only waits for it to
		// open.
		JDialog error = OptionsDialogTest.opened(JDialog.class, () -> {
		});
		assertEquals("t.zip: already exists", OptionsDialogTest.find(error, JOptionPane.class).get(0).getMessage());
		LocalTabTest.run(() -> error.dispose());
		// A name of only a space counts as empty.
		answer(() -> add.actionPerformed(null), " ");
		// Nothing appears when nothing happens, so the test gives the queue a second to do any
		// stray work before checking.
		Thread.sleep(1000);
		assertArrayEquals(zip, Files.readAllBytes(dir.resolve("t.zip")));
		// The folder must hold exactly the same names as before: no new archive was made.
		assertEquals(files, new java.util.TreeSet<String>(Arrays.asList(dir.toFile().list())));
	}
}
