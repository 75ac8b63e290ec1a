/*
 * Runs WebDAV jobs against a private apache2 that startApache sets up once for the class in a temp
 * folder: a {SHA} password file, a self-signed certificate and an httpd.conf, then the server,
 * polled until its plain port answers. Each test builds a SiteProfile with site (6 plain, 7 over
 * TLS), opens an FtpSession through open, and checks results both through the session and directly
 * in the served dav folder on disk. Tests share that folder, the two ports and the AppContext and
 * GlobalOptions singletons, which some tests change (licensed, antiIdleCommand, sslInterface). If
 * /usr/sbin/apache2 is not executable, the assumption in startApache skips every test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * WebDAV jobs (protocols 6 and 7) through FtpSession and WebDavClient, against Debian apache2 with
 * mod_dav, mod_dav_fs, Basic auth and mod_ssl, started by this test on 127.0.0.1.
 */
@Timeout(120)
class WebDavTest {
	/**
	 * base is the ServerRoot holding config, logs, users and certificate; dav is the DocumentRoot
	 * with Dav On, read and written directly by the tests to see what the server stored.
	 */
	static File base, dav;
	static int port, sslPort;
	static Process apache;



	/**
	 * Output and errors go to dir/cmd.log, rewritten by each call; the test fails if the command
	 * runs past 60 seconds or exits non-zero, with the log as the message.
	 */
	static void run(File dir, String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "cmd.log")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), new String(Files.readAllBytes(new File(dir, "cmd.log").toPath())));
	}

	@BeforeAll
	static void startApache() throws Exception {
		File bin = new File("/usr/sbin/apache2");
		Assumptions.assumeTrue(bin.canExecute(), "Debian apache2 is not installed");
		base = Files.createTempDirectory("webdav").toFile();
		dav = new File(base, "dav");
		File lock = new File(base, "lock");
		dav.mkdir();
		lock.mkdir();
		port = LoopbackFtp.freePort();
		sslPort = LoopbackFtp.freePort();
		// The users line has the htpasswd {SHA} form, Base64 of the SHA-1 digest of the password,
		// so Basic auth accepts tester with secret.
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest("secret".getBytes(StandardCharsets.UTF_8)));
		Files.write(new File(base, "users").toPath(), ("tester:{SHA}" + hash + "\n").getBytes(StandardCharsets.UTF_8));
		run(base, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=127.0.0.1",
				"-keyout", "key.pem", "-out", "cert.pem");
		// As root, the User and Group lines below make apache2 run as www-data, so the dav and
		// lock folders are handed to it and base is made searchable by all users.
		boolean root = "root".equals(System.getProperty("user.name"));
		if (root) {
			base.setExecutable(true, false);
			run(base, "chown", "-R", "www-data:www-data", dav.getPath(), lock.getPath());
		}
		// Each name fills both slots, so dav_fs gives "LoadModule dav_fs_module
		// /usr/lib/apache2/modules/mod_dav_fs.so".
		String m = "LoadModule %s_module /usr/lib/apache2/modules/mod_%s.so\n";
		StringBuilder conf = new StringBuilder();
		for (String mod : new String[] { "mpm_prefork", "authn_core", "authn_file", "authz_core", "authz_user",
				"auth_basic", "dav", "dav_fs", "ssl", "socache_shmcb" }) {
			conf.append(String.format(m, mod, mod));
		}
		// PidFile, ErrorLog, DefaultRuntimeDir and Mutex all point into base; the Directory block
		// asks for Basic auth on all of dav, and the TLS virtual host serves that same
		// DocumentRoot because it sets none of its own.
		conf.append(root ? "User www-data\nGroup www-data\n" : "")
				.append("ServerRoot ").append(base).append("\nServerName 127.0.0.1\n")
				.append("PidFile ").append(base).append("/httpd.pid\nErrorLog ").append(base).append("/error.log\n")
				.append("DefaultRuntimeDir ").append(base).append("\nMutex file:").append(base).append(" default\n")
				.append("Listen 127.0.0.1:").append(port).append("\nListen 127.0.0.1:").append(sslPort).append("\n")
				.append("DAVLockDB ").append(lock).append("/DAVLock\n")
				.append("DocumentRoot ").append(dav).append("\n<Directory ").append(dav).append(">\n Dav On\n")
				.append(" AuthType Basic\n AuthName dav\n AuthUserFile ").append(base).append("/users\n Require valid-user\n</Directory>\n")
				.append("<VirtualHost 127.0.0.1:").append(sslPort).append(">\n SSLEngine on\n SSLCertificateFile ")
				.append(base).append("/cert.pem\n SSLCertificateKeyFile ").append(base).append("/key.pem\n</VirtualHost>\n");
		Files.write(new File(base, "httpd.conf").toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
		// own session: apache2 signals its whole process group when it stops
		apache = new ProcessBuilder("setsid", bin.getPath(), "-f", new File(base, "httpd.conf").getPath(), "-DFOREGROUND")
				.redirectErrorStream(true).redirectOutput(new File(base, "out.log")).start();
		// Up to 100 tries 100 ms apart, about ten seconds; the first connection that succeeds ends
		// startup, and if apache2 has exited meanwhile the test fails with out.log.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				assertTrue(apache.isAlive(), new String(Files.readAllBytes(new File(base, "out.log").toPath())));
				Thread.sleep(100);
			}
		}
		fail("apache2 did not start");
	}

	@AfterAll
	static void stopApache() throws Exception {
		// apache is null when the assumption skipped the class or setup failed before the start.
		if (apache != null) {
			apache.destroy();
			apache.waitFor(20, TimeUnit.SECONDS);
		}
	}

	static SiteProfile site(int protocol) {
		SiteProfile site = SiteProfile.createNew();
		site.setHostName("127.0.0.1");
		site.setPort(protocol == 7 ? sslPort : port);
		site.anonymous = false;
		site.setName("tester");
		site.setPassword("secret");
		site.protocol = protocol;
		site.remotePath = "/";
		site.maxConnections = 4;
		site.statusInterval = 1; // one connect attempt
		return site;
	}

	/**
	 * licensed is set on every open because webDavIsRefusedWithoutALicence sets it false on the
	 * same singleton; the assert gives the session log when the connect fails.
	 */
	static FtpSession open(SiteProfile site, SessionLog log) throws Exception {
		AppContext.getInstance().licensed = true; // the test's own licensed state
		FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
		assertNotNull(s);
		s.addListener(log);
		s.connect();
		assertTrue(s.connected, log.lines.toString());
		return s;
	}

	/**
	 * Exact name match, first hit wins, null when absent; the cast expects listings to hold
	 * FileEntry objects.
	 */
	static FileEntry find(FileEntry3[] list, String name) {
		for (FileEntry3 f : list) if (f.getName().equals(name)) return (FileEntry) f;
		return null;
	}

	/**
	 * The length seeds the Random, so data(200000) yields the same bytes on every run.
	 */
	static byte[] data(int n) {
		byte[] d = new byte[n];
		new Random(n).nextBytes(d);
		return d;
	}

	@Test
	void fileAndFolderJobs() throws Exception {
		SessionLog log = new SessionLog();
		SiteProfile site = site(6);
		FtpSession s = open(site, log);
		File local = Files.createTempDirectory("local").toFile();

		FileEntry dir = FileEntry.forSite(site, "/work");
		assertTrue(s.makeDirectory(dir, null), log.lines.toString());
		assertTrue(new File(dav, "work").isDirectory());
		assertTrue(s.changeDirectory("/work"));
		// The current directory comes back with a trailing slash.
		assertEquals("/work/", s.getCurrentDirectory());

		byte[] data = data(200000);
		File up = new File(local, "up.bin");
		Files.write(up.toPath(), data);
		s.upload(FileEntry3.fromFile(up), "/work/a.bin", false);
		assertArrayEquals(data, Files.readAllBytes(new File(dav, "work/a.bin").toPath()));
		assertEquals(data.length, s.getFileSize("/work/a.bin"));

		FileEntry3[] list = s.listFiles(dir, false, false);
		FileEntry a = find(list, "a.bin");
		assertNotNull(a, Arrays.toString(list));
		assertFalse(a.isDirectory());
		assertEquals(data.length, a.getSize());
		assertEquals(1, list.length, Arrays.toString(list)); // the folder itself is not listed

		File down = new File(local, "down.bin");
		s.download(down.getPath(), "/work/a.bin");
		assertArrayEquals(data, Files.readAllBytes(down.toPath()));

		s.rename("/work/a.bin", "/work/b.bin");
		assertTrue(new File(dav, "work/b.bin").isFile());
		assertFalse(new File(dav, "work/a.bin").exists());

		// A second session on the same server is the target, so b.bin is copied to c.bin from one
		// session to the other.
		FtpSession other = open(site, new SessionLog());
		s.transfer("/work/b.bin", other, "/work/c.bin", false, 0);
		assertArrayEquals(data, Files.readAllBytes(new File(dav, "work/c.bin").toPath()));
		FtpSession.closeSession(other);

		assertTrue(s.changeDirectory(".."));
		assertEquals("/", s.getCurrentDirectory());
		s.deleteFile(find(s.listFiles(dir, false, false), "c.bin"));
		assertFalse(new File(dav, "work/c.bin").exists());
		// work still holds b.bin here, so the folder is removed together with its content.
		s.deleteFile(find(s.listFiles(FileEntry.forSite(site, "/"), false, false), "work"));
		assertFalse(new File(dav, "work").exists());
		FtpSession.closeSession(s);
	}

	@Test
	void resumeWhereTheServerAllows() throws Exception {
		SessionLog log = new SessionLog();
		FtpSession s = open(site(6), log);
		File local = Files.createTempDirectory("local").toFile();
		byte[] data = data(100000);
		File up = new File(local, "r.bin");
		Files.write(up.toPath(), data);
		s.upload(FileEntry3.fromFile(up), "/r.bin", false);

		// a download resumes with a Range request
		File down = new File(local, "part.bin");
		// The local file already holds the first 45000 of 100000 bytes, so the resumed download
		// asks for the rest from byte 45000 and the whole file results.
		Files.write(down.toPath(), Arrays.copyOf(data, 45000));
		s.client.enableResume();
		s.download(down.getPath(), "/r.bin");
		assertArrayEquals(data, Files.readAllBytes(down.toPath()));

		// a server that cannot take part of a file refuses a resumed upload before anything is sent
		Files.write(new File(dav, "r.bin").toPath(), Arrays.copyOf(data, 30000));
		// Resume is enabled just before each job that should resume; the server copy now has 30000
		// bytes, and the failed upload must leave exactly those.
		s.client.enableResume();
		assertThrows(FtpException.class, () -> s.upload(FileEntry3.fromFile(up), "/r.bin", true));
		assertArrayEquals(Arrays.copyOf(data, 30000), Files.readAllBytes(new File(dav, "r.bin").toPath()));

		// a failed download leaves no empty local file
		File missing = new File(local, "missing.bin");
		// The target does not exist, so the download fails and must create no local file.
		assertThrows(FtpException.class, () -> s.download(missing.getPath(), "/no-such-file"));
		assertFalse(missing.exists());
		FtpSession.closeSession(s);
	}

	@Test
	void keepAliveAndRawCommandsDeleteNothing() throws Exception {
		SessionLog log = new SessionLog();
		FtpSession s = open(site(6), log);
		new File(dav, "keep").mkdir();
		assertTrue(s.changeDirectory("/keep"));
		// Each anti-idle command from 0 to 3 runs once through runTask inside /keep, and
		// afterwards 0 is put back because GlobalOptions is shared with the other tests.
		s.unlock();
		for (int command = 0; command < 4; command++) {
			GlobalOptions.getInstance().antiIdleCommand = command;
			s.runTask();
		}
		GlobalOptions.getInstance().antiIdleCommand = 0;
		// A raw FTP command sent over WebDAV is refused, and /keep must still exist.
		assertThrows(FtpException.class, () -> s.sendCommand("DELE x"));
		assertTrue(new File(dav, "keep").isDirectory());
		FtpSession.closeSession(s);
	}

	@Test
	void lockShownByShowLocksThenReleased() throws Exception {
		SessionLog log = new SessionLog();
		FtpSession s = open(site(6), log);
		Files.write(new File(dav, "locked.txt").toPath(), "x".getBytes());
		WebDavClient client = (WebDavClient) s.client;

		// Lock for 300 seconds, exclusive, owner alice; the log is cleared so has only sees what
		// discoverLock writes.
		client.lock("/locked.txt", "-t300", "-sexclusive", "-oalice");
		log.lines.clear();
		client.discoverLock("/locked.txt");
		assertTrue(log.has("Exclusive"), log.lines.toString());
		assertTrue(log.has("owner: alice"), log.lines.toString());
		// the timeout is not sent as the depth; the server reports what is left of it (a second may pass)
		assertTrue(log.has("timeout: 300") || log.has("timeout: 299"), log.lines.toString());
		assertTrue(log.has("token: opaquelocktoken:"), log.lines.toString());

		// the listing carries the lock owner, which unlock passes on
		FileEntry entry = find(s.listFiles(FileEntry.forSite(s.client.getConnectionSettings(), "/"), false, false), "locked.txt");
		// The owner appears as the listing entry's description, and unlock gets it back through
		// -o.
		assertEquals("alice", entry.description);
		client.unlock("/locked.txt", "-o" + entry.description);
		log.lines.clear();
		client.discoverLock("/locked.txt");
		assertTrue(log.has("No locks on /locked.txt"), log.lines.toString());

		assertNotNull(client.getServerExtensions()); // OPTIONS *: Apache names no methods for "*"
		FtpSession.closeSession(s);
	}

	@Test
	void httpsOverModSsl() throws Exception {
		// the program's TLS layer trusts the server's self-signed certificate through its trust store
		File trust = new File(base, "trust.jks");
		// The trust store is made only once per base folder, importing cert.pem under alias dav
		// with password changeit.
		if (!trust.exists()) {
			run(base, "keytool", "-importcert", "-noprompt", "-alias", "dav", "-file", "cert.pem",
					"-keystore", trust.getPath(), "-storepass", "changeit", "-storetype", "JKS");
		}
		URL store = trust.toURI().toURL();
		GlobalOptions.getInstance().sslInterface = new SslInterface(store, "changeit", store, "changeit");
		GlobalOptions.getInstance().verifyServerCerts = 2; // strict: nothing is asked
		SessionLog log = new SessionLog();
		SiteProfile site = site(7);
		FtpSession s = open(site, log);
		File local = Files.createTempDirectory("local").toFile();
		File up = new File(local, "s.txt");
		Files.write(up.toPath(), "over tls".getBytes());
		s.upload(FileEntry3.fromFile(up), "/s.txt", false);
		assertEquals("over tls", new String(Files.readAllBytes(new File(dav, "s.txt").toPath())));
		assertNotNull(find(s.listFiles(FileEntry.forSite(site, "/"), false, false), "s.txt"));
		FtpSession.closeSession(s);
	}

	@Test
	void webDavIsRefusedWithoutALicence() throws Exception {
		// open is not used because it sets licensed back to true.
		AppContext.getInstance().licensed = false;
		SessionLog log = new SessionLog();
		FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site(6), "/"), null);
		s.addListener(log);
		s.connect();
		assertFalse(s.connected);
		assertTrue(log.has("ERROR"), log.lines.toString());
		assertNull(s.client); // no request reached the server
	}

	/** Under a display: the popup of a remote tab locks two files through LockDialog, shows a lock, unlocks both. */
	@Test
	void lockTwoThenShowAndUnlockThroughThePopup() throws Exception {
		// Skipped when headless; the JFrame and RemoteTab are built on the event thread, and
		// statusPane is replaced so its text can be read below.
		Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		AppContext.loadResources();
		AppContext.getInstance().licensed = true; // the test's own licensed state
		Files.write(new File(dav, "dialog.txt").toPath(), "y".getBytes());
		Files.write(new File(dav, "dialog2.txt").toPath(), "z".getBytes());
		SiteProfile site = site(6);
		RemoteTab tab = LocalTabTest.call(() -> {
			JFrame frame = new JFrame();
			AppContext.getInstance().mainFrame = frame;
			AppContext.getInstance().statusPane = new javax.swing.JTextPane(); // the log pane of the main window
			RemoteTab t = new RemoteTab(false);
			frame.add(t);
			frame.setSize(600, 400);
			frame.setVisible(true);
			return t;
		});
		tab.connectTo(FileEntry.forSite(site, "/"), false);
		// rows[0] is the table row of dialog.txt, rows[1] that of dialog2.txt, filled in by
		// polling the table until the remote listing shows both.
		int[] rows = { -1, -1 };
		LocalTabTest.waitFor(() -> {
			for (int r = 0; r < tab.fileTable.getRowCount(); r++) {
				Object v = tab.fileTable.getValueAt(r, 0);
				if (v instanceof FileEntry3 && ((FileEntry3) v).getName().startsWith("dialog"))
					rows[((FileEntry3) v).getName().equals("dialog.txt") ? 0 : 1] = r;
			}
			return rows[0] > 0 && rows[1] > 0;
		});
		// Selects both files; run before Lock and again before Unlock.
		Runnable both = () -> {
			tab.fileTable.setRowSelectionInterval(rows[0], rows[0]);
			tab.fileTable.addRowSelectionInterval(rows[1], rows[1]);
		};
		LocalTabTest.run(both);
		// The click is queued without waiting; the loop below then polls the open windows for up
		// to ten seconds for a showing LockDialog.
		SwingUtilities.invokeLater(() -> popupItem(tab, "Lock").doClick());
		LockDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof LockDialog && w.isShowing()) dialog = (LockDialog) w;
		}
		assertNotNull(dialog, "LockDialog opens");
		final LockDialog d = dialog;
		// Every text field of the dialog gets dialog-user, then OK is clicked, all on the event
		// thread.
		LocalTabTest.run(() -> {
			for (java.awt.Component c : components(d.getContentPane()))
				if (c instanceof JTextField) ((JTextField) c).setText("dialog-user");
			for (java.awt.Component c : components(d.getContentPane()))
				if (c instanceof JButton && ((JButton) c).getText().equalsIgnoreCase("OK")) ((JButton) c).doClick();
		});
		assertTrue(d.confirmed);
		SessionLog log = new SessionLog();
		// A separate session checks what the tab did, from the server's view.
		FtpSession other = open(site(6), log);
		// each file is locked: a request carries only the token of its own file
		for (String name : new String[] { "dialog.txt", "dialog2.txt" }) {
			// Waits until the listing reports dialog-user as owner of that file.
			LocalTabTest.waitFor(() -> "dialog-user".equals(find(other.listFiles(FileEntry.forSite(site, "/"), false, false), name).description));
		}
		// Show Locks lists the lock of the cursor row in the log pane
		LocalTabTest.run(() -> tab.fileTable.setRowSelectionInterval(rows[1], rows[1]));
		// Only dialog2.txt is selected for Show Locks, so the log pane gets the lock of that one
		// file.
		LocalTabTest.run(() -> popupItem(tab, "Show Locks").doClick());
		javax.swing.JTextPane pane = AppContext.getInstance().statusPane;
		LocalTabTest.waitFor(() -> pane.getText().contains("token: opaquelocktoken:"));
		assertTrue(pane.getText().contains("Exclusive") && pane.getText().contains("owner: dialog-user"), pane.getText());
		// Unlock releases both selected files
		LocalTabTest.run(both);
		LocalTabTest.run(() -> popupItem(tab, "Unlock").doClick());
		// For each file, discoverLock on the other session is repeated until the log reports that
		// no lock is left.
		for (String name : new String[] { "/dialog.txt", "/dialog2.txt" })
			LocalTabTest.waitFor(() -> {
				((WebDavClient) other.client).discoverLock(name);
				return log.has("No locks on " + name);
			});
		FtpSession.closeSession(other);
		LocalTabTest.run(() -> ((JFrame) AppContext.getInstance().mainFrame).dispose());
	}

	/** The item of the tab's popup that shows the text. */
	static javax.swing.JMenuItem popupItem(BrowserTab tab, String text) {
		// Items are matched by their exact text; the AssertionError names the item that is
		// missing.
		tab.refreshMenuState();
		for (java.awt.Component c : tab.contextMenu.getComponents())
			if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getText().equals(text)) return (javax.swing.JMenuItem) c;
		throw new AssertionError(text + " is not in the popup");
	}

	/**
	 * Depth-first: each component is followed by all its descendants, so fields nested in inner
	 * panels are found too.
	 */
	static List<java.awt.Component> components(java.awt.Container c) {
		List<java.awt.Component> all = new ArrayList<>();
		for (java.awt.Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof java.awt.Container) all.addAll(components((java.awt.Container) k));
		}
		return all;
	}
}
