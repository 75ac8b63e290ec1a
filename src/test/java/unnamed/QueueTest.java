package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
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
 * The transfer queue as the main window builds it (ThreadTabs makes the DownloadQueue and its
 * WorkerPool): local copies of a folder tree, the overwrite rules on a name clash, the queue file
 * saved and restored, scheduled items, and an upload and download against Apache FtpServer on
 * 127.0.0.1. Needs a display (run under xvfb-run).
 */
@Timeout(90)
class QueueTest {
	@TempDir
	File dir;

	static DownloadQueue queue;

	@BeforeAll
	static void window() throws Exception {
		// Without a display the whole class is skipped, not failed.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ProgramHome.start();
		// Building the main window makes the DownloadQueue that AppContext holds as scheduler.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				new MainFrame(frame, frame.getContentPane(), new ConnectionConfig());
				frame.setVisible(true);
			}
		});
		queue = AppContext.getInstance().scheduler;
		assertNotNull(queue);
	}

	/**
	 * Runs both before and after each test. Each test starts and leaves a stopped, empty queue
	 * with no licence and every file-exists rule at 0.
	 */
	@BeforeEach
	@AfterEach
	void emptyQueue() throws Exception {
		AppContext.getInstance().licensed = false;
		GlobalOptions.getInstance().fileExistsOptions = new int[3][4];
		run(new Runnable() {
			public void run() {
				queue.stop();
			}
		});
		// the workers finish their pass over the queue before it is emptied
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Status 2 is what the dispatcher reports when it is not running. Tests that queue
				// without starting expect the same value.
				return queue.getDispatcher().status == 2;
			}
		});
		run(new Runnable() {
			public void run() {
				// Emptied on the event thread, like every other change to the model.
				queue.queue.clear();
			}
		});
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 20 s, checked every 100 ms, failing with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	static byte[] write(File f, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeded with the size, so contents are reproducible and files of different sizes differ.
		new Random(size).nextBytes(data);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return data;
	}

	static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	static void transfer(final File file, final File toDir, final int overwrite) throws Exception {
		run(new Runnable() {
			public void run() {
				// overwrite is the item's own mode. 0 leaves a clash to fileExistsOptions, while 2
				// skips every clash.
				queue.transferFiles(new FileEntry3[] { FileEntry3.fromFile(file) }, null, FileEntry3.fromFile(toDir),
						null, overwrite);
			}
		});
	}

	static Callable<Boolean> queueEmpty() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// read under the model's lock: a folder item is replaced by its children in one step
				synchronized (queue.queue) {
					return queue.queue.items.isEmpty();
				}
			}
		};
	}

	@Test
	void localFolderTreeIsCopiedThroughTheQueue() throws Exception {
		File src = new File(dir, "src");
		byte[] a = write(new File(src, "a.txt"), 100000);
		byte[] b = write(new File(src, "sub/b.bin"), 700000);
		byte[] c = write(new File(src, "sub/deeper/c.dat"), 1);
		File dst = new File(dir, "dst");
		dst.mkdir();

		// The folder itself is copied, so its files land under dst/src.
		transfer(src, dst, 0);
		waitFor(queueEmpty());

		assertArrayEquals(a, read(new File(dst, "src/a.txt")));
		assertArrayEquals(b, read(new File(dst, "src/sub/b.bin")));
		assertArrayEquals(c, read(new File(dst, "src/sub/deeper/c.dat")));

		// the finished queue writes its items to this run's transfer log (Transfer Logs dialog)
		final File log = new File(AppPaths.getReportsDir(), queue.queue.getStartTime() + ".tran");
		// The log is written after the queue empties, so it is polled rather than read once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return log.exists() && new String(read(log), "UTF-8").contains("b.bin");
			}
		});
	}

	/** Two local panes, as the main window's two sides, with the one file of the left selected. */
	static DirectorySearchHost[] twoPanes(final File left, final File right) throws Exception {
		final DirectorySearchHost[] panes = new DirectorySearchHost[2];
		run(new Runnable() {
			public void run() {
				panes[0] = new DirectorySearchHost(true, FileEntry3.fromFile(left));
				panes[1] = new DirectorySearchHost(false, FileEntry3.fromFile(right));
				AppContext.getInstance().primarySite = panes[0];
				AppContext.getInstance().secondarySite = panes[1];
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return panes[0].fileTable.getRowCount() == 2; // ".." and the file
			}
		});
		run(new Runnable() {
			public void run() {
				// Row 0 is "..", so row 1 is the file.
				panes[0].fileTable.setRowSelectionInterval(1, 1);
			}
		});
		return panes;
	}

	@Test
	void queueAddsTheSelectionAndStartRunsIt() throws Exception {
		File src = new File(dir, "left");
		byte[] data = write(new File(src, "queued.bin"), 3000);
		File dst = new File(dir, "right");
		dst.mkdir();
		final DirectorySearchHost[] panes = twoPanes(src, dst);
		run(new Runnable() {
			public void run() {
				// QueueAction only adds the item. The dispatcher stays at 2 until start().
				new QueueAction(panes[0]).actionPerformed(null);
			}
		});
		assertEquals(1, queue.queue.items.size());
		// The pause gives a dispatcher that started on its own time to copy the file.
		Thread.sleep(1000);
		assertEquals(2, queue.getDispatcher().status);
		assertFalse(new File(dst, "queued.bin").exists());

		run(new Runnable() {
			public void run() {
				queue.start();
			}
		});
		waitFor(queueEmpty());
		assertArrayEquals(data, read(new File(dst, "queued.bin")));
	}

	/** Queue To offers the directory bookmarks of the other pane's kind. */
	@Test
	void queueToAddsTheSelectionForTheBookmarkedFolderWithoutStarting() throws Exception {
		File src = new File(dir, "left");
		write(new File(src, "queued.bin"), 300);
		File dst = new File(dir, "right");
		dst.mkdir();
		File marked = new File(dir, "marked");
		marked.mkdir();
		final DirectorySearchHost[] panes = twoPanes(src, dst);
		// A static list, put back to null in finally so later tests see no bookmark.
		BrowserTab.bookmarks = new java.util.Vector(java.util.Arrays.asList(marked.getPath()));
		try {
			run(new Runnable() {
				public void run() {
					// The context menu is rebuilt first so Queue To lists the bookmark just set.
					panes[0].refreshMenuState();
					LocalTabTest.item(panes[0].contextMenu, "Queue To", "marked").doClick();
				}
			});
		} finally {
			BrowserTab.bookmarks = null;
		}
		assertEquals(1, queue.queue.items.size());
		// Compared in canonical form, so a different spelling of the same temporary path still
		// matches.
		assertEquals(new File(marked, "queued.bin").getCanonicalFile(),
				new File(((TransferTask) queue.queue.items.get(0)).target.getPath()).getCanonicalFile());
		Thread.sleep(1000);
		assertFalse(new File(marked, "queued.bin").exists());
	}

	@Test
	void filesDroppedOnTheOtherPaneAreCopiedThroughTheQueue() throws Exception {
		final File src = new File(dir, "left");
		final byte[] data = write(new File(src, "dragged.bin"), 5000);
		final File dst = new File(dir, "right");
		dst.mkdir();
		final DirectorySearchHost[] panes = twoPanes(src, dst);
		run(new Runnable() {
			public void run() {
				java.awt.datatransfer.Transferable dragged = ((TableTransferHandler) panes[0].fileTable
						.getTransferHandler()).createTransferable(panes[0].fileTable);
				// dropped on the empty part of the other pane, below its rows
				assertTrue(panes[1].scrollPane.getTransferHandler().importData(panes[1].scrollPane, dragged));
			}
		});
		waitFor(queueEmpty());
		assertArrayEquals(data, read(new File(dst, "dragged.bin")));
	}

	@Test
	void overwriteRulesDecideOnANameClash() throws Exception {
		File src = new File(dir, "src");
		byte[] small = write(new File(src, "f"), 10);
		File dst = new File(dir, "dst");
		write(new File(dst, "f"), 20); // the existing target is larger: row 2

		GlobalOptions.getInstance().fileExistsOptions[2][2] = 2; // local copy, larger: skip
		transfer(new File(src, "f"), dst, 0);
		waitFor(queueEmpty());
		assertEquals(20, new File(dst, "f").length());

		GlobalOptions.getInstance().fileExistsOptions[2][2] = 1; // overwrite
		transfer(new File(src, "f"), dst, 0);
		waitFor(queueEmpty());
		assertArrayEquals(small, read(new File(dst, "f")));
	}

	@Test
	void skipModeCopiesWhatIsNewAndKeepsWhatExists() throws Exception {
		File src = new File(dir, "src");
		byte[] fresh = write(new File(src, "new.txt"), 50);
		write(new File(src, "old.txt"), 60);
		File dst = new File(dir, "dst");
		byte[] kept = write(new File(dst, "src/old.txt"), 5);

		transfer(src, dst, 2); // the item's own mode: skip every clash
		waitFor(queueEmpty());

		assertArrayEquals(fresh, read(new File(dst, "src/new.txt")));
		assertArrayEquals(kept, read(new File(dst, "src/old.txt")));
	}

	@Test
	void savedQueueIsRestoredWithEveryItemOption() throws Exception {
		FileEntry3 from = FileEntry3.fromFile(new File(dir, "from.bin"));
		FileEntry3 to = FileEntry3.fromFile(new File(dir, "to.bin"));
		final TransferTask plain = new TransferTask();
		plain.source = from;
		plain.target = to;
		plain.overwriteMode = 1;
		plain.status = 1; // running when saved: queued again on load
		final TransferTask scheduled = new TransferTask();
		scheduled.source = from;
		scheduled.target = to;
		scheduled.overwriteMode = 5;
		scheduled.secureOptions = new SessionParams();
		scheduled.secureOptions.timestamp = 1234567890000L;
		scheduled.secureOptions.reuse = true;
		scheduled.secureOptions.sessionIndex = 3;
		scheduled.secureOptions.indexType = 2;
		final SendCommandTask command = new SendCommandTask();
		command.source = from;
		command.target = from;
		// Quotes and a comma, which the saved queue line must carry and give back unchanged.
		command.command = "SITE \"a,b\" c";
		final ExtendedTransferTask chmod = new ExtendedTransferTask();
		chmod.source = from;
		chmod.target = from;
		chmod.recordEnabled = true;
		chmod.priority = 3;
		run(new Runnable() {
			public void run() {
				queue.queue.appendItems(new Object[] { plain, scheduled, command, chmod });
			}
		});

		// The queue is saved to the program's config folder with the QUEUE_EXT extension.
		File saved = queue.saveQueue();
		assertNotNull(saved);
		assertTrue(saved.getName().endsWith("." + DownloadQueue.QUEUE_EXT));
		assertEquals(AppPaths.getConfigDir(), saved.getParentFile());
		run(new Runnable() {
			public void run() {
				queue.queue.clear();
			}
		});
		queue.restore(FileEntry3.fromFile(saved));

		assertEquals(4, queue.queue.items.size());
		TransferTask p = (TransferTask) queue.queue.items.get(0);
		// The item running when saved comes back with status 2, queued.
		assertEquals(2, p.status);
		assertEquals(1, p.overwriteMode);
		assertEquals(from.getPath(), p.source.getPath());
		assertEquals(to.getPath(), p.target.getPath());
		assertEquals(2, p.getOperationType());
		TransferTask s = (TransferTask) queue.queue.items.get(1);
		assertEquals(5, s.overwriteMode);
		assertEquals(1234567890000L, s.secureOptions.timestamp);
		assertTrue(s.secureOptions.reuse);
		assertEquals(3, s.secureOptions.sessionIndex);
		assertEquals(2, s.secureOptions.indexType);
		SendCommandTask c = (SendCommandTask) queue.queue.items.get(2);
		assertEquals("SITE \"a,b\" c", c.command);
		assertEquals(10, c.transferType);
		ExtendedTransferTask x = (ExtendedTransferTask) queue.queue.items.get(3);
		assertTrue(x.recordEnabled);
		assertEquals(3, x.priority);
	}

	@Test
	void loadOptionWithoutLicenceQueuesTheFileWithoutStarting() throws Exception {
		File src = new File(dir, "q.bin");
		write(src, 10);
		final TransferTask t = new TransferTask();
		t.source = FileEntry3.fromFile(src);
		t.target = FileEntry3.fromFile(new File(dir, "copy.bin"));
		// The file is written by a separate model, so the running queue learns of the item only
		// through loadQueueFile.
		QueueTableModel m = new QueueTableModel();
		m.items.add(t);
		File file = new File(dir, "list." + DownloadQueue.QUEUE_EXT);
		m.saveQueue(FileEntry3.fromFile(file));

		// Without a licence the file's items are added, but the dispatcher stays at 2 and nothing
		// is copied.
		AppContext.getInstance().loadQueueFile(file.getPath());

		assertEquals(1, queue.queue.items.size());
		assertEquals(src.getPath(), ((TransferTask) queue.queue.items.get(0)).source.getPath());
		assertEquals(2, queue.getDispatcher().status);
		assertFalse(new File(dir, "copy.bin").exists());
	}

	@Test
	void scheduledItemWaitsForItsTime() throws Exception {
		AppContext.getInstance().licensed = true;
		GlobalOptions.getInstance().retryDelay = 1; // the wait between passes over the queue
		final File src = new File(dir, "s.bin");
		final byte[] data = write(src, 30);
		final File dst = new File(dir, "s-copy.bin");
		final TransferTask t = new TransferTask();
		t.source = FileEntry3.fromFile(src);
		t.target = FileEntry3.fromFile(dst);
		t.secureOptions = new SessionParams();
		// Due in 3 s. At 1.5 s the copy must not exist yet.
		t.secureOptions.timestamp = System.currentTimeMillis() + 3000;
		run(new Runnable() {
			public void run() {
				queue.queue.appendItems(new Object[] { t });
				queue.start();
			}
		});
		Thread.sleep(1500);
		assertFalse(dst.exists());
		waitFor(queueEmpty());
		assertArrayEquals(data, read(dst));
	}

	@Test
	void scheduledItemIsRefusedWithoutLicence() throws Exception {
		final File src = new File(dir, "s.bin");
		write(src, 30);
		final TransferTask t = new TransferTask();
		t.source = FileEntry3.fromFile(src);
		t.target = FileEntry3.fromFile(new File(dir, "s-copy.bin"));
		t.secureOptions = new SessionParams();
		// Due at once, so only the missing licence keeps it from running. Status 4 marks the
		// refusal.
		t.secureOptions.timestamp = System.currentTimeMillis();
		run(new Runnable() {
			public void run() {
				queue.queue.appendItems(new Object[] { t });
				queue.start();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return t.status == 4;
			}
		});
		assertFalse(new File(dir, "s-copy.bin").exists());
	}

	@Test
	void itemOfAKindNoThreadRunsIsReleasedAsFailed() throws Exception {
		final MetadataTask t = new MetadataTask();
		t.transferType = 9;
		t.source = FileEntry3.fromFile(dir);
		t.target = t.source;
		run(new Runnable() {
			public void run() {
				queue.queue.appendItems(new Object[] { t });
				queue.start();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The item must also be unlocked, not only marked with status 4.
				return t.status == 4 && !t.locked;
			}
		});
	}

	@Test
	void uploadAndDownloadAgainstAnFtpServer() throws Exception {
		int port = LoopbackFtp.freePort();
		File home = new File(dir, "ftp");
		home.mkdir();
		FtpServer server = LoopbackFtp.start(home, port);
		try {
			final SiteProfile site = LoopbackFtp.site(port);

			// a folder tree: its folders are made on the server as the files need them
			final File up = new File(dir, "up");
			byte[] upData = write(new File(up, "up.bin"), 200000);
			byte[] deepData = write(new File(up, "inner/deep.txt"), 10);
			run(new Runnable() {
				public void run() {
					// The local folder goes into the server's root, so it appears there as /up.
					queue.transferFiles(new FileEntry3[] { FileEntry3.fromFile(up) }, null,
							FileEntry.forSite(site, "/"), null, 0);
				}
			});
			waitFor(queueEmpty());
			assertArrayEquals(upData, read(new File(home, "up/up.bin")));
			assertArrayEquals(deepData, read(new File(home, "up/inner/deep.txt")));

			byte[] downData = write(new File(home, "down.bin"), 300000);
			final File local = new File(dir, "local");
			local.mkdir();
			final FileEntry remote = FileEntry.forSite(site, "/down.bin");
			// This entry is built by hand, not listed, so its type and size are set before it is
			// queued.
			remote.setType((short) 1);
			remote.setSize(downData.length);
			run(new Runnable() {
				public void run() {
					queue.transferFiles(new FileEntry3[] { remote }, null, FileEntry3.fromFile(local), null, 0);
				}
			});
			waitFor(queueEmpty());
			assertArrayEquals(downData, read(new File(local, "down.bin")));
		} finally {
			server.stop();
		}
	}

	/** Move To on the remote pane: at once (the server renames), or as a queue item. */
	@Test
	void moveToMovesOnTheServerNowOrThroughTheQueue() throws Exception {
		File home = new File(dir, "ftp");
		final File from = new File(home, "from");
		final File to = new File(home, "to");
		to.mkdirs();
		write(new File(from, "a.txt"), 5);
		write(new File(from, "b.txt"), 5);
		int port = LoopbackFtp.freePort();
		FtpServer server = LoopbackFtp.start(home, port);
		try {
			final RemoteTab tab = RemoteTabTest.connect(LoopbackFtp.site(port), "/from");
			// The helper thread waits for the input dialog, types /to and presses OK. It starts
			// before the click because the dialog is modal.
			Thread typed = SearchTest.answer("OptionPane.okButtonText", "/to");
			RemoteTabTest.click(tab, "a.txt", "Move to...");
			typed.join(10000);
			waitFor(() -> new File(to, "a.txt").exists() && !new File(from, "a.txt").exists());

			typed = SearchTest.answer("OptionPane.okButtonText", "/to");
			// The Queue To form only adds a queue item. b.txt stays in place until start().
			RemoteTabTest.click(tab, "b.txt", "Queue To", "Move to...");
			typed.join(10000);
			assertEquals(1, queue.queue.items.size());
			assertTrue(new File(from, "b.txt").exists());
			run(() -> queue.start());
			waitFor(() -> new File(to, "b.txt").exists() && !new File(from, "b.txt").exists());
		} finally {
			server.stop();
		}
	}

	/** The item of the pane's toolbar or menu that runs an action of this class (and, given one, on this site). */
	static javax.swing.AbstractButton button(java.awt.Container c, Class<?> action, SiteProfile site) {
		// Looks only at direct children. site is given only with ConnectSiteAction, which the cast
		// needs, and it is compared by identity.
		for (java.awt.Component child : c.getComponents())
			if (child instanceof javax.swing.AbstractButton && action.isInstance(((javax.swing.AbstractButton) child).getAction())
					&& (site == null || ((ConnectSiteAction) ((javax.swing.AbstractButton) child).getAction()).connection == site))
				return (javax.swing.AbstractButton) child;
		throw new AssertionError("no " + action.getSimpleName());
	}

	/**
	 * FXP from the window: New Tab on the left opens a remote tab there, the site list's Connect (the
	 * tab's session menu) takes it to B while the right pane shows A, and Transfer sends two files
	 * server to server; without a licence the item is refused.
	 */
	@Test
	void newTabOnTheLeftAndTheSiteListSetUpFxpBetweenTwoServers() throws Exception {
		File homeA = new File(dir, "a");
		homeA.mkdir();
		byte[] one = write(new File(dir, "b/one.bin"), 70000);
		byte[] two = write(new File(dir, "b/two.bin"), 90000);
		int portA = LoopbackFtp.freePort(), portB = LoopbackFtp.freePort();
		FtpServer a = LoopbackFtp.start(homeA, portA);
		FtpServer b = LoopbackFtp.start(new File(dir, "b"), portB);
		MainFrame mf = AppContext.getInstance().mainPanel;
		RemoteTab[] left = new RemoteTab[1];
		try {
			RemoteTab right = RemoteTabTest.connect(LoopbackFtp.site(portA), "/");
			left[0] = newTabOnTheLeft(right, LoopbackFtp.site(portB), "two.bin");
			// Opening and connecting the left tab leaves the right pane's folder unchanged.
			assertEquals("/", right.getCurrentDirectory().getPath());

			AppContext.getInstance().licensed = true;
			transferTwo(left[0], "one.bin", "two.bin");
			// Both lengths must match before the contents are compared, since the files grow while
			// the servers copy.
			waitFor(() -> new File(homeA, "one.bin").length() == one.length && new File(homeA, "two.bin").length() == two.length);
			assertArrayEquals(one, read(new File(homeA, "one.bin")));
			assertArrayEquals(two, read(new File(homeA, "two.bin")));

			// The licensed items are gone before the unlicensed try, so the queue then holds only
			// that item.
			waitFor(queueEmpty());
			// Deleted so that a file reappearing would show the refused item ran anyway.
			new File(homeA, "one.bin").delete();
			AppContext.getInstance().licensed = false;
			RemoteTabTest.click(left[0], "one.bin", "Transfer");
			waitFor(() -> queue.queue.items.size() == 1 && ((TransferTask) queue.queue.items.get(0)).status == 4);
			assertFalse(new File(homeA, "one.bin").exists());
		} finally {
			// The tab is closed even when the test fails, so later tests find the window as
			// before.
			if (left[0] != null)
				run(() -> mf.closeTab(left[0]));
			a.stop();
			b.stop();
		}
	}

	/** Selects the rows from the first name to the second and clicks Transfer in the pane's popup. */
	static void transferTwo(RemoteTab tab, String first, String second) throws Exception {
		run(() -> {
			// Selects every row from the first name's row to the second's, both included.
			tab.fileTable.setRowSelectionInterval(RemoteTabTest.rowOf(tab, first), RemoteTabTest.rowOf(tab, second));
			tab.refreshMenuState();
			LocalTabTest.item(tab.contextMenu, "Transfer").doClick();
		});
	}

	/**
	 * FXP into proftpd, which answers STOR only once the data connection is open: the source is
	 * asked to send (RETR) before the target is asked to store, so the two servers do not wait on
	 * each other.
	 */
	@Test
	void fxpIntoProftpdCompletes(@TempDir File b) throws Exception {
		int portA = LoopbackFtp.freePort(), portB = LoopbackFtp.freePort();
		Process serverA = LoopbackFtp.proftpd(dir, portA);
		FtpServer serverB = LoopbackFtp.start(b, portB);
		byte[][] data = { write(new File(b, "f0"), 70000), write(new File(b, "f1"), 3) };
		RemoteTab[] left = new RemoteTab[1];
		try {
			left[0] = newTabOnTheLeft(RemoteTabTest.connect(LoopbackFtp.site(portA), "/"), LoopbackFtp.site(portB), "f1");
			AppContext.getInstance().licensed = true;
			transferTwo(left[0], "f0", "f1");
			waitFor(queueEmpty());
			for (int i = 0; i < 2; i++)
				assertArrayEquals(data[i], read(new File(dir, "home/f" + i)));
		} finally {
			if (left[0] != null)
				run(() -> AppContext.getInstance().mainPanel.closeTab(left[0]));
			serverB.stop();
			// Waiting after destroy lets the process end before the temporary folder is removed.
			serverA.destroy();
			serverA.waitFor();
		}
	}

	/**
	 * FXP into a folder where the target refuses STOR: the items fail with the target's reply, the
	 * source's transfer is aborted and its replies read, so it answers the next FXP in step.
	 */
	@Test
	void fxpRefusedByTheTargetFailsAndKeepsTheSourceInStep(@TempDir File b) throws Exception {
		int portA = LoopbackFtp.freePort(), portB = LoopbackFtp.freePort();
		Process serverA = LoopbackFtp.proftpd(dir, portA);
		File ro = new File(dir, "home/ro");
		write(new File(ro, "x"), 1);
		// ro is owned by 65534:65534 with mode 555, so the server refuses STOR there with 550.
		LoopbackFtp.run("chown", "-R", "65534:65534", ro.getPath());
		LoopbackFtp.run("chmod", "555", ro.getPath());
		Process serverB = LoopbackFtp.proftpd(b, portB);
		write(new File(b, "home/big.bin"), 400000);
		write(new File(b, "home/small.txt"), 5000);
		byte[] ok = write(new File(b, "home/z.bin"), 300000);
		SiteProfile source = LoopbackFtp.site(portB);
		source.statusInterval = 2; // tries
		GlobalOptions.getInstance().retryDelay = 1; // the wait between passes over the queue
		RemoteTab[] left = new RemoteTab[1];
		try {
			left[0] = newTabOnTheLeft(RemoteTabTest.connect(LoopbackFtp.site(portA), "/ro"), source, "z.bin");
			AppContext.getInstance().licensed = true;
			transferTwo(left[0], "big.bin", "small.txt");
			// Both items must end with status 4 before the folder is opened up again.
			waitFor(() -> queue.queue.items.size() == 2 && ((TransferTask) queue.queue.items.get(0)).status == 4
					&& ((TransferTask) queue.queue.items.get(1)).status == 4);
			assertTrue(AppContext.getInstance().statusPane.getText().contains("[L] 550 /ro/small.txt: Permission denied"));
			run(() -> queue.queue.clear());
			// With ro writable again, the same source must answer the next FXP; one left out of
			// step would hang it.
			LoopbackFtp.run("chmod", "755", ro.getPath());
			RemoteTabTest.click(left[0], "z.bin", "Transfer");
			waitFor(queueEmpty());
			assertArrayEquals(ok, read(new File(ro, "z.bin")));
		} finally {
			if (left[0] != null)
				run(() -> AppContext.getInstance().mainPanel.closeTab(left[0]));
			serverB.destroy();
			serverB.waitFor();
			serverA.destroy();
			serverA.waitFor();
		}
	}

	/**
	 * Options > Global Options reach what has no value of its own: a new site takes the permission
	 * inheritance, Max logins per site (concurrentNum only while it is Unlimited) and the server
	 * encoding, a site's own values win; double click on a file does what the option of its pane
	 * says (local: Queue, nothing; remote: Transfer).
	 */
	@Test
	void globalOptionsGiveSitesAndDoubleClickTheirDefaults() throws Exception {
		GlobalOptions options = GlobalOptions.getInstance();
		// Kept so the finally block can put the shared options back for later tests.
		short inheritance = options.permissionInheritance;
		int logins = options.maxLoginsPerSite, local = options.doubleClickLocal, remote = options.doubleClickRemote;
		String encoding = options.commandEncoding;
		File home = new File(dir, "ftp"), here = new File(dir, "here");
		write(new File(here, "up.txt"), 4);
		byte[] down = write(new File(home, "down.txt"), 5);
		int port = LoopbackFtp.freePort();
		FtpServer server = LoopbackFtp.start(home, port);
		try {
			options.permissionInheritance = 3;
			options.maxLoginsPerSite = 2;
			options.commandEncoding = "ISO-8859-1";
			SiteProfile site = LoopbackFtp.site(port);
			assertEquals(3, site.permissionMode);
			assertEquals(2, site.getMaxConnections());
			assertEquals("ISO-8859-1", site.getEncodingOrDefault());
			// 0 is Unlimited, and only then does the site's limit fall back to concurrentNum.
			options.maxLoginsPerSite = 0;
			assertEquals(options.concurrentNum, site.getMaxConnections());
			// Values of the site's own win over every global default.
			site.maxConnections = 1;
			site.encoding = "UTF-8";
			assertEquals(1, site.getMaxConnections());
			assertEquals("UTF-8", site.getEncodingOrDefault());
			options.permissionInheritance = 1;
			assertEquals(0, SiteProfile.createNew().permissionMode);

			RemoteTab right = RemoteTabTest.connect(site, "/");
			MainFrame mf = AppContext.getInstance().mainPanel;
			BrowserTab pane = (BrowserTab) mf.primaryTabs.getComponentAt(0);
			run(() -> {
				// The remote site is shown on the right and the local pane is made active, so a
				// local double click queues for the server.
				mf.activateTab(right, false);
				mf.activateTab(pane, true);
				pane.changeDirectory(FileEntry3.fromFile(here));
			});
			waitFor(() -> RemoteTabTest.rowOf(pane, "up.txt") > 0);
			options.doubleClickLocal = 2; // nothing
			doubleClick(pane, "up.txt");
			options.doubleClickLocal = 0; // Queue
			doubleClick(pane, "up.txt");
			// One item in all: the first double click, with the option at 2, added nothing.
			assertEquals(1, queue.queue.items.size());
			assertEquals("/up.txt", ((TransferTask) queue.queue.items.get(0)).target.getPath());
			assertFalse(new File(home, "up.txt").exists());
			run(() -> queue.queue.clear());
			options.doubleClickRemote = 1; // Transfer
			doubleClick(right, "down.txt");
			waitFor(() -> new File(here, "down.txt").length() == down.length);
			assertArrayEquals(down, read(new File(here, "down.txt")));
		} finally {
			options.permissionInheritance = inheritance;
			options.maxLoginsPerSite = logins;
			options.doubleClickLocal = local;
			options.doubleClickRemote = remote;
			options.commandEncoding = encoding;
			server.stop();
		}
	}

	/** Two clicks of the left button on the row of the name, as the table gets them. */
	static void doubleClick(BrowserTab tab, String name) throws Exception {
		run(() -> {
			int row = RemoteTabTest.rowOf(tab, name);
			tab.fileTable.setRowSelectionInterval(row, row);
			java.awt.Rectangle cell = tab.fileTable.getCellRect(row, 0, true);
			// A single event with click count 2 and button 1, sent straight to the table.
			tab.fileTable.dispatchEvent(new java.awt.event.MouseEvent(tab.fileTable, java.awt.event.MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
		});
	}

	/**
	 * New Tab on the left pane while the right one shows a site, then the site list's Connect (the
	 * tab's session menu) takes the new remote tab to the site; returns once it lists the name.
	 */
	static RemoteTab newTabOnTheLeft(RemoteTab right, SiteProfile site, String name) throws Exception {
		MainFrame mf = AppContext.getInstance().mainPanel;
		RemoteTab[] left = new RemoteTab[1];
		// Adds the site to the Quick category so the tab's session menu offers Connect to it.
		BookmarkManager.getInstance().addSiteToQuick(site);
		BrowserTab local = (BrowserTab) mf.primaryTabs.getComponentAt(0);
		run(() -> {
			mf.activateTab(right, false);
			mf.activateTab(local, true);
			// New Tab on the local pane's toolbar opens a remote tab and selects it in
			// primaryTabs.
			button(local.toolBar, NewTabAction.class, null).doClick();
			left[0] = (RemoteTab) mf.primaryTabs.getSelectedComponent();
			// The session menu is rebuilt first so it holds an entry for the site just added.
			left[0].refreshSessionMenu();
			button(left[0].sessionMenu, ConnectSiteAction.class, site).doClick();
		});
		// Returns only once the new tab lists the name, meaning it is connected and in its folder.
		waitFor(() -> RemoteTabTest.rowOf(left[0], name) > 0);
		return left[0];
	}

	/**
	 * The site's permission mode 3 (from the source files, FXP): the files selected on A take the
	 * modes of the files of the same names on B, the left pane. SITE CHMOD needs proftpd.
	 */
	@Test
	void permissionsFromTheSourceFilesAreGivenThroughTheQueue(@TempDir File b) throws Exception {
		File a = dir;
		int portA = LoopbackFtp.freePort(), portB = LoopbackFtp.freePort();
		Process serverA = LoopbackFtp.proftpd(a, portA), serverB = LoopbackFtp.proftpd(b, portB);
		String[] modes = { "rwxr-x---", "rw-rw-r--" };
		RemoteTab left = null;
		try {
			for (int i = 0; i < 2; i++) {
				write(new File(a, "home/f" + i), 3);
				write(new File(b, "home/f" + i), 3);
				// A's files start at rw-r--r--. B's files get two different modes, so each file
				// must take the mode of its own namesake.
				Files.setPosixFilePermissions(new File(a, "home/f" + i).toPath(), PosixFilePermissions.fromString("rw-r--r--"));
				Files.setPosixFilePermissions(new File(b, "home/f" + i).toPath(), PosixFilePermissions.fromString(modes[i]));
			}
			// Both trees go to 65534:65534 so proftpd can change the modes with SITE CHMOD.
			LoopbackFtp.run("chown", "-R", "65534:65534", a.getPath(), b.getPath());
			RemoteTab right = RemoteTabTest.connect(LoopbackFtp.site(portA), "/");
			left = newTabOnTheLeft(right, LoopbackFtp.site(portB), "f1");
			run(() -> {
				right.fileTable.setRowSelectionInterval(RemoteTabTest.rowOf(right, "f0"), RemoteTabTest.rowOf(right, "f1"));
				right.refreshMenuState();
				LocalTabTest.item(right.contextMenu, "Permission Inheritance", "from Source (FXP)").doClick();
			});
			for (int i = 0; i < 2; i++) {
				File file = new File(a, "home/f" + i);
				String mode = modes[i];
				// Each file is awaited separately, as the queue sets them one after the other.
				waitFor(() -> mode.equals(PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()))));
			}
		} finally {
			RemoteTab opened = left;
			if (opened != null)
				run(() -> AppContext.getInstance().mainPanel.closeTab(opened));
			serverA.destroy();
			serverB.destroy();
			serverA.waitFor();
			serverB.waitFor();
		}
	}

	/** The site's permission mode 2 (from the parent folder) on a selection: SITE CHMOD needs proftpd. */
	@Test
	void permissionsFromTheParentFolderAreGivenThroughTheQueue() throws Exception {
		int port = LoopbackFtp.freePort();
		Process proftpd = LoopbackFtp.proftpd(dir, port);
		try {
			final File file = new File(dir, "home/sub/f.txt");
			write(file, 3);
			// The folder's mode includes execute bits, so the file must take exactly the parent's
			// mode, not only its read and write bits.
			Files.setPosixFilePermissions(file.getParentFile().toPath(), PosixFilePermissions.fromString("rwxr-x---"));
			Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
			LoopbackFtp.run("chown", "-R", "65534:65534", file.getParent());
			RemoteTab tab = RemoteTabTest.connect(LoopbackFtp.site(port), "/sub");
			RemoteTabTest.click(tab, "f.txt", "Permission Inheritance", "from Parent");
			waitFor(() -> "rwxr-x---".equals(PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()))));
		} finally {
			proftpd.destroy();
			proftpd.waitFor();
		}
	}

	/** A queue line whose task flag "to" is off is an item of its kind ("et"), not a task. */
	@Test
	void anItemWithTheTaskFlagOffIsRestoredByItsKind() {
		TransferTask t = TransferTask.create((short) 2, FileEntry3.fromFile(dir), FileEntry3.fromFile(dir), 0, "to=F,et=7");
		assertEquals(ExtendedTransferTask.class, t.getClass());
		assertEquals(2, t.status);
	}
}
