package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file model: local files through LocalFileNode as the program makes them (fromFile,
 * fromPath, resolve), remote entries through FileEntry, and the names they go by.
 */
class FileModelTest {
	@TempDir
	Path dir;

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** A listener that records the files a walk reports. */
	private static SearchListener recorder(final List<String> seen) {
		return (SearchListener) Proxy.newProxyInstance(SearchListener.class.getClassLoader(),
				new Class[] { SearchListener.class }, (proxy, method, args) -> {
					if (args != null && args.length == 1 && args[0] instanceof FileEntry3)
						seen.add(method.getName() + " " + ((FileEntry3) args[0]).getName());
					return null;
				});
	}

	@Test
	void localFolderJobs() throws Exception {
		FileEntry3 root = FileEntry3.fromFile(dir.toFile());
		assertTrue(root.exists());
		assertTrue(root.isDirectory());
		assertFalse(root.isFile());
		assertFalse(root.remote);

		FileEntry3 sub = FileEntry3.resolve(root, "sub");
		assertTrue(sub.makeDirectory(null));
		assertTrue(FileEntry3.resolve(root, "sub/a/b").makeDirectories());
		assertTrue(Files.isDirectory(dir.resolve("sub/a/b")));

		FileEntry3 notes = FileEntry3.resolve(root, "notes.txt");
		assertTrue(notes.createFile());
		byte[] text = "hello file model".getBytes(StandardCharsets.UTF_8);
		OutputStream out = notes.openOutput();
		out.write(text);
		out.close();
		assertTrue(notes.isFile());
		assertFalse(notes.isDirectory());
		assertEquals(text.length, notes.getSize());
		assertArrayEquals(text, readAll(notes.openInput()));
		assertArrayEquals(text, Files.readAllBytes(dir.resolve("notes.txt")));

		String[] names = root.listNames();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "notes.txt", "sub" }, names);
		List<String> listed = new ArrayList<String>();
		for (FileEntry3 child : root.listFiles())
			listed.add(child.getName() + (child.isDirectory() ? "/" : ""));
		listed.sort(null);
		assertEquals(Arrays.asList("notes.txt", "sub/"), listed);

		assertEquals("notes.txt", notes.getName());
		assertEquals(root.getPath(), notes.getParent().getPath());
		assertEquals(new File(dir.toFile(), "notes.txt").getCanonicalPath(), notes.getCanonicalPath());

		Date when = new Date(1500000000000L);
		assertTrue(notes.setLastModified(when));
		assertEquals(when.getTime(), notes.lastModified());
		assertEquals(when, notes.getLastModified());

		FileEntry3 renamed = FileEntry3.resolve(root, "renamed.txt");
		assertTrue(notes.renameTo(renamed));
		assertFalse(Files.exists(dir.resolve("notes.txt")));
		assertTrue(renamed.exists());
		assertArrayEquals(text, readAll(renamed.openInput()));

		List<String> seen = new ArrayList<String>();
		sub.listener = recorder(seen);
		assertTrue(sub.delete());
		assertFalse(Files.exists(dir.resolve("sub")));
		assertFalse(seen.isEmpty());
		assertTrue(renamed.delete());
		assertEquals(0, root.listFiles().length);
	}

	@Test
	void localPathsResolve() throws Exception {
		Files.createDirectories(dir.resolve("x/y"));
		Files.write(dir.resolve("x/y/z.txt"), new byte[3]);
		FileEntry3 root = FileEntry3.fromPath(dir.toString());

		FileEntry3 z = FileEntry3.resolve(root, "x/y/../y/./z.txt");
		assertTrue(z.exists());
		assertEquals(3, z.getSize());
		assertEquals(new File(dir.toFile(), "x/y/z.txt").getCanonicalPath(), z.getCanonicalPath());

		String absolute = dir.resolve("x").toFile().getAbsolutePath();
		FileEntry3 x = FileEntry3.resolve(z, absolute);
		assertTrue(x.isDirectory());
		assertEquals(new File(absolute).getCanonicalPath(), x.getCanonicalPath());
		assertEquals(new File(absolute).getCanonicalPath(), z.getParent().getParent().getCanonicalPath());

		FileEntry3 missing = FileEntry3.resolve(root, "no/such.txt");
		assertFalse(missing.exists());
		assertFalse(missing.isFile());
		assertFalse(missing.isDirectory());
	}

	@Test
	void remoteEntryPathsAndUrls() {
		FileEntry ftp = FileEntry.fromUrl("ftp://bob:secret@127.0.0.1:2121/pub/dir/a.txt");
		assertNotNull(ftp);
		assertTrue(ftp.remote);
		assertEquals("/pub/dir/a.txt", ftp.getPath());
		assertEquals("a.txt", ftp.getName());
		assertEquals("ftp://bob@127.0.0.1:2121/pub/dir/a.txt", ftp.getUrl(false, true));
		assertEquals("ftp://bob:secret@127.0.0.1:2121/pub/dir/a.txt", ftp.getUrl(true, true));

		FileEntry parent = (FileEntry) ftp.getParentFile();
		assertEquals("/pub/dir", parent.getPath());
		assertTrue(parent.isDirectory());
		assertEquals("/pub/b.txt", FileEntry.resolve(parent, "../b.txt").getPath());
		assertEquals("/pub/dir/c/d", FileEntry.resolve(parent, "c\\d").getPath());
		assertEquals("/etc", FileEntry.resolve(parent, "/etc").getPath());
		assertEquals("/", FileEntry.resolve(parent, "/..").getPath());
		assertEquals(FileEntry.resolve(parent, "a.txt"), ftp);
		assertEquals(FileEntry.resolve(parent, "a.txt").hashCode(), ftp.hashCode());
		assertEquals("/", ftp.root().getPath());
		assertTrue(ftp.root().isDirectory());

		FileEntry sftp = FileEntry.fromUrl("sftp://bob@127.0.0.1:2222/home/bob/x.txt");
		assertEquals("/home/bob/x.txt", sftp.getPath());
		assertEquals("sftp://bob@127.0.0.1:2222/home/bob/x.txt", sftp.getUrl(false, true));
		assertEquals("sftp://bob@127.0.0.1:2222/home/bob", sftp.getParentFile().getUrl(false, true));
	}

	@Test
	void listedEntriesKeepTypeNameAndPermissions() {
		FileEntry file = FileEntry.create(1, (short) 1, "-rw-r--r-- 1 bob bob 10 a.txt", "/pub/a.txt", 10, new Date());
		file.name = "-rw-r--r--";
		assertTrue(file.isFile());
		assertFalse(file.isDirectory());
		assertEquals("a.txt", file.getName());
		assertEquals("-rw-r--r--", file.getPermissions());

		FileEntry folder = FileEntry.create(1, (short) 2, "drwxr-xr-x 2 bob bob 0 pub", "/pub", 0, new Date());
		assertTrue(folder.isDirectory());
		assertFalse(folder.isFile());

		FileEntry link = FileEntry.create(1, (short) 3, "lrwxrwxrwx 1 bob bob 4 l -> a.txt", "/pub/l", 4, new Date());
		assertTrue(link.isSymlink());
		assertFalse(link.isDirectory());
	}

	@Test
	void dragAndDropCarriesEntries() throws Exception {
		Files.write(dir.resolve("a.txt"), new byte[1]);
		FileEntry3 local = FileEntry3.fromFile(dir.resolve("a.txt").toFile());
		FileEntry remote = FileEntry.fromUrl("ftp://bob@127.0.0.1:2121/pub/b.txt");
		ItemList items = new ItemList();
		items.add(local);
		items.add(remote);
		LinkTransferable t = new LinkTransferable(items);

		List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
		assertEquals(1, files.size());
		assertEquals(dir.resolve("a.txt").toFile().getCanonicalFile(), ((File) files.get(0)).getCanonicalFile());

		String text = (String) t.getTransferData(DataFlavor.stringFlavor);
		ItemList back = LinkTransferable.fromTransferable(new StringSelection(text));
		assertEquals(2, back.size());
		assertEquals(local.getCanonicalPath(), ((FileEntry3) back.get(0)).getCanonicalPath());
		assertEquals("/pub/b.txt", ((FileEntry3) back.get(1)).getPath());
		assertTrue(((FileEntry3) back.get(1)).remote);
	}
}
