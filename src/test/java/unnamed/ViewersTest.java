/*
 * Builds a temporary folder with a text file and two PNG images, opens it in a local
 * DirectorySearchHost, and drives View, Edit and Open With from it. The run, call and waitFor
 * helpers of LocalTabTest move work onto the event thread and poll for results. Viewer windows are
 * found among all open windows and disposed after each test. Edit and Open With launch a generated
 * shell script that appends its first argument to a log, so the test reads back which path was
 * passed. A loopback HttpServer serves or refuses favicon.ico to check whether FileIconProvider
 * makes a bookmark icon or stores a fallback marker.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.LocalTabTest.call;
import static unnamed.LocalTabTest.run;
import static unnamed.LocalTabTest.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * View, Edit and Open With from the local pane, and a site's favicon fetched from a small HTTP
 * server on 127.0.0.1. Needs a display (run under xvfb-run).
 */
class ViewersTest {

	@TempDir
	Path dir;

	DirectorySearchHost tab;

	@BeforeAll
	static void loadResources() {
		// Resources and settings load once for the whole class.
		AppContext.loadResources();
		AppContext.loadSettings();
		// the start loads the options; the viewer reads text in their encoding
		if (GlobalOptions.getInstance().viewEncoding == null)
			GlobalOptions.getInstance().viewEncoding = "UTF-8";
	}

	@BeforeEach
	void makeFolder() throws Exception {
		// Three files; together with the pane's first row the table has four rows, which this
		// method waits for.
		Files.write(dir.resolve("notes.txt"), "alpha\nbeta\nAlpha gamma\n".getBytes("UTF-8"));
		// Different sizes and colours let the image test tell a.png from b.png.
		image(dir.resolve("a.png").toFile(), 40, 20, Color.RED);
		image(dir.resolve("b.png").toFile(), 10, 30, Color.BLUE);
		// The tab is created on the event thread and fills its table asynchronously.
		tab = call(() -> new DirectorySearchHost(true, FileEntry3.fromFile(dir.toFile())));
		waitFor(() -> tab.fileTable.getRowCount() == 4);
	}

	@AfterEach
	void closeViewers() throws Exception {
		// Disposes every ViewerHost, shown or not, so the next test's viewer() finds only its own
		// window.
		run(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ViewerHost)
					w.dispose();
		});
	}

	static void image(File f, int w, int h, Color c) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, "png", f);
	}

	/**
	 * Starts at row 1, skipping row 0; each matching row is selected in turn so the last match
	 * wins, and no match leaves the selection unchanged.
	 */
	void select(String name) throws Exception {
		run(() -> {
			for (int i = 1; i < tab.fileTable.getRowCount(); i++)
				if (((FileEntry3) tab.fileTable.getValueAt(i, 0)).getName().equals(name))
					tab.fileTable.setRowSelectionInterval(i, i);
		});
	}

	/**
	 * Polls until a ViewerHost shows, then fetches it on the event thread; with several showing,
	 * the first in Window.getWindows order is returned.
	 */
	static ViewerHost viewer() throws Exception {
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ViewerHost && w.isShowing())
					return true;
			return false;
		});
		return call(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ViewerHost && w.isShowing())
					return (ViewerHost) w;
			return null;
		});
	}

	@Test
	void viewTextFindsNextAndWraps() throws Exception {
		select("notes.txt");
		run(() -> new ViewAction(tab).actionPerformed(null));
		ViewerHost host = viewer();
		TextViewerPanel text = (TextViewerPanel) host.view;
		assertEquals("alpha\nbeta\nAlpha gamma\n", call(() -> text.textArea.getText()));
		run(() -> {
			text.findDialog.searchText = "alpha";
			text.findDialog.caseSensitive = false;
			text.findDialog.searchForward = true;
			// A case-insensitive forward search for alpha selects its first match, at offset 0.
			text.search("alpha", false, true);
		});
		assertEquals(0, (int) call(() -> text.textArea.getSelectionStart()));
		run(() -> text.findNext(false));
		// The next match is Alpha: "alpha\n" has 6 characters and "beta\n" 5, so it starts at 6 +
		// 5 = 11.
		assertEquals(11, (int) call(() -> text.textArea.getSelectionStart()));
		run(() -> {
			text.wrapMenuItem.setSelected(true);
			// toggleWrap is called after the menu item is selected, and line wrap is on
			// afterwards.
			text.toggleWrap();
		});
		assertTrue(call(() -> text.textArea.getLineWrap()));
	}

	@Test
	void viewImageZoomsRotatesAndMovesToTheNext() throws Exception {
		select("a.png");
		run(() -> new ViewAction(tab).actionPerformed(null));
		ViewerHost host = viewer();
		ImageViewer viewer = (ImageViewer) host.view;
		ImageCanvas canvas = ImageViewer.getImageView(viewer);
		// The image loads asynchronously; a.png is 40 pixels wide.
		waitFor(() -> canvas.image != null);
		assertEquals(40, canvas.image.getWidth());
		assertEquals("a.png", call(host::getTitle));
		double before = canvas.scaleX;
		run(() -> viewer.zoomBy(true));
		// One zoom step adds 0.1 to the horizontal scale.
		assertEquals(before + 0.1, canvas.scaleX, 1e-9);
		run(() -> canvas.rotate(90));
		assertEquals(90, canvas.rotation, 1e-9);
		run(viewer::showNext);
		// b.png is recognised by its height of 30 once showNext has loaded it; its pixel at (5, 5)
		// is blue and the title follows the file.
		waitFor(() -> canvas.image != null && canvas.image.getHeight() == 30);
		assertEquals(Color.BLUE.getRGB(), canvas.image.getRGB(5, 5));
		assertEquals("b.png", call(host::getTitle));
	}

	/** A script stands in for the editor and for the chosen program: it records the path it gets. */
	File recorder(File log) throws Exception {
		// Placed in the parent of the temporary folder so it never appears in the pane; nanoTime
		// keeps each script name distinct.
		File script = new File(dir.toFile().getParentFile(), "record-" + System.nanoTime() + ".sh");
		// Each run appends its first argument as one line to the log.
		Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" >> " + log.getAbsolutePath() + "\n").getBytes());
		script.setExecutable(true);
		script.deleteOnExit();
		return script;
	}

	@Test
	void editRunsTheConfiguredEditorWithThePath() throws Exception {
		File log = new File(dir.toFile().getParentFile(), "edit-" + System.nanoTime() + ".log");
		GlobalOptions options = GlobalOptions.getInstance();
		// Saved so the finally block can restore the shared options for later tests.
		String editor = options.f4Editor, parameter = options.f4EditorParameter;
		options.f4Editor = recorder(log).getAbsolutePath();
		// With %file as the parameter, the log's single line must be the selected file's path.
		options.f4EditorParameter = "%file";
		try {
			select("notes.txt");
			run(() -> new EditAction(tab).actionPerformed(null));
			// The editor runs as a separate process, so the test polls until the log holds exactly
			// one line.
			waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 1);
			assertEquals(dir.resolve("notes.txt").toFile().getCanonicalPath(),
					new File(Files.readAllLines(log.toPath()).get(0)).getCanonicalPath());
		} finally {
			options.f4Editor = editor;
			options.f4EditorParameter = parameter;
			log.delete();
		}
	}

	@Test
	void openWithRunsTheProgramKeptForTheExtension() throws Exception {
		File log = new File(dir.toFile().getParentFile(), "open-" + System.nanoTime() + ".log");
		// Inserted at index 0 of the txt list so it becomes the first Open With item; the finally
		// block removes it again.
		Association program = new Association("Recorder", recorder(log).getAbsolutePath(), "%file", 0);
		Vector programs = FileAssociations.getInstance().associationsFor("txt");
		programs.add(0, program);
		try {
			select("notes.txt");
			// Rebuilds the context menu for the current selection before it is searched.
			run(() -> tab.refreshMenuState());
			// Finds the Open With submenu among the context menu's components and takes its first
			// item, or null.
			JMenuItem item = call(() -> {
				for (Component c : tab.contextMenu.getComponents())
					if (c instanceof JMenu && ((JMenu) c).getText().equals("Open With"))
						return ((JMenu) c).getItem(0);
				return null;
			});
			assertNotNull(item);
			assertEquals("Recorder", item.getText());
			// enabled like the transfer actions (with a pane on the other side); run it directly
			run(() -> item.getAction().actionPerformed(null));
			waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 1);
			assertEquals(dir.resolve("notes.txt").toFile().getCanonicalPath(),
					new File(Files.readAllLines(log.toPath()).get(0)).getCanonicalPath());
		} finally {
			programs.remove(program);
			log.delete();
		}
	}

	/** favicon.ico as a 16x16 32-bit icon of one colour. */
	static byte[] favicon(int argb) {
		// Little-endian throughout; the capacity sums the 22 and 40 bytes written by the next
		// three lines, 256 four-byte pixels and a trailing 64 bytes that stay zero.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(22 + 40 + 16 * 16 * 4 + 16 * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0).putShort((short) 1).putShort((short) 1);
		b.put((byte) 16).put((byte) 16).putShort((short) 0).putShort((short) 1).putShort((short) 32).putInt(40 + 16 * 16 * 4 + 16 * 4).putInt(22);
		b.putInt(40).putInt(16).putInt(32).putShort((short) 1).putShort((short) 32).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		for (int i = 0; i < 256; i++)
			b.putInt(argb);
		return b.array();
	}

	@Test
	void aSitesFaviconBecomesItsBookmarkIconAndAMissingOneFallsBack() throws Exception {
		// One opaque colour, checked later at the painted icon's centre.
		byte[] ico = favicon(0xff00c000);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /favicon.ico gets 200 and the icon bytes; any other path gets 404, and the
			// length −1 sends no body.
			boolean found = exchange.getRequestURI().getPath().equals("/favicon.ico");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? ico.length : -1);
			if (found)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(ico);
				}
			exchange.close();
		});
		server.start();
		try {
			SiteProfile site = SiteProfile.createNew();
			site.protocol = 6;
			site.host = "127.0.0.1";
			site.setPort(server.getAddress().getPort());
			site.timeoutSeconds = 1;
			// Removes any cached icon so the download has to fetch it.
			new File(AppPaths.getFaviconDir(), "127.0.0.1.ico").delete();
			FileIconProvider provider = call(() -> new FileIconProvider(new JFileChooser()));
			provider.downloadFavicon(site);
			// The returned icon is the same object the provider keeps under the site's key.
			Icon icon = provider.bookmarkIcon(site);
			assertSame(provider.loadedIcons.get(site.getKey()), icon);
			assertEquals(16, icon.getIconWidth());
			BufferedImage painted = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			icon.paintIcon(null, painted.getGraphics(), 0, 0);
			// Painting the 16×16 icon reproduces the served colour at pixel (8, 8).
			assertEquals(0xff00c000, painted.getRGB(8, 8));

			// a server without a favicon: the marker, and the protocol's icon is shown
			new File(AppPaths.getFaviconDir(), "127.0.0.1.ico").delete();
			SiteProfile other = SiteProfile.createNew();
			other.protocol = 6;
			other.host = "127.0.0.1";
			other.setPort(server.getAddress().getPort());
			other.timeoutSeconds = 1;
			// The new handler answers every request, favicon.ico included, with 404.
			server.removeContext("/");
			server.createContext("/", exchange -> {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			});
			provider.downloadFavicon(other);
			// The failed download leaves the shared noFavicon marker under the site's key in
			// fileIcons.
			assertSame(AppContext.noFavicon, provider.fileIcons.get(other.getKey()));
		} finally {
			server.stop(0);
			// Clears the cached icon so later runs start without it.
			new File(AppPaths.getFaviconDir(), "127.0.0.1.ico").delete();
		}
	}
}
