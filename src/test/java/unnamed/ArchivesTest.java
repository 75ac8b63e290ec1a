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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archives in the local pane: zip and tar files made by the installed zip and tar tools are
 * browsed, read, added to, extracted and changed through LocalFileNode, then the same tools read
 * the result.
 */
class ArchivesTest {
	@TempDir
	Path dir;

	@BeforeEach
	void makeArchives() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/docs"));
		Files.write(src.resolve("readme.txt"), "first line\n".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("plain.txt"), "plain\n".getBytes(StandardCharsets.UTF_8));
		run(dir.resolve("src"), "zip", "-qr", "../t.zip", "docs");
		run(dir.resolve("src"), "tar", "czf", "../t.tgz", "docs");
		run(dir.resolve("src"), "tar", "cjf", "../t.tar.bzip2", "docs");
		GlobalOptions.getInstance().doubleClickTarSupport = true;
	}

	@AfterEach
	void unmount() throws Exception {
		ArchiveFile.unmountAll();
		GlobalOptions.getInstance().doubleClickTarSupport = true;
	}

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
		String[][] kinds = { { "t.zip", "unzip", "-p", "t.zip" }, { "t.tgz", "tar", "xzOf", "t.tgz" },
				{ "t.tar.bzip2", "tar", "xjOf", "t.tar.bzip2" } };
		for (String[] kind : kinds) {
			LocalFileNode archive = LocalFileNode.fromPath(dir.resolve(kind[0]).toString());
			assertTrue(archive.isArchive(), kind[0]);
			assertTrue(archive.isDirectory(), kind[0]);
			assertTrue(archive.inArchive, kind[0]);
			assertEquals(Arrays.asList("docs"), names(archive), kind[0]);

			FileEntry3 docs = archive.listChildren()[0];
			assertTrue(docs.isDirectory());
			FileEntry3 readme = docs.listChildren()[0];
			assertEquals("readme.txt", readme.getName());
			assertTrue(readme.isFile());
			assertArrayEquals("first line\n".getBytes(StandardCharsets.UTF_8), readAll(readme.openInput()));

			write(LocalFileNode.resolve(archive, "added.txt", false), "added\n");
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
		OutputStream out = log.openAppendOutput(true);
		out.write("two\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		ArchiveFile.unmountAll();
		assertEquals("one\ntwo\n", run(dir, "unzip", "-p", "t.zip", "log.txt"));
	}

	/** Delete inside an archive, then release the archives as the pane does. */
	@Test
	void deleteInsideArchive() throws Exception {
		LocalFileNode archive = LocalFileNode.fromPath(dir.resolve("t.tgz").toString());
		FileEntry3 docs = archive.listChildren()[0];
		docs.listener = (SearchListener) Proxy.newProxyInstance(SearchListener.class.getClassLoader(),
				new Class[] { SearchListener.class }, (proxy, method, args) -> null);
		assertTrue(docs.delete());
		ArchiveFile.releaseAll();
		assertFalse(run(dir, "tar", "tzf", "t.tgz").contains("readme.txt"));
	}

	/** Tar types are archives only while tar support is on; zip types always are. */
	@Test
	void tarSupportOption() throws Exception {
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
		assertThrows(FileNotFoundException.class, () -> inside.openOutput());
		assertEquals("not a zip", new String(Files.readAllBytes(dir.resolve("bad.zip")), StandardCharsets.UTF_8));
	}
}
