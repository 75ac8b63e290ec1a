/*
 * Runs an Apache MINA SSHD server inside the JVM on a free port with a generated host key, a fixed
 * cipher list, and password, keyboard-interactive and public-key logins for alice. A virtual
 * filesystem exposes the temporary root folder to clients as "/". Before each test all three login
 * methods are allowed again, custom ciphers are switched off, and known_hosts is rewritten with
 * the server's key, so tests that change these start from the same state. connect builds an
 * SftpClient as a protocol 5 session does. stopServer puts back the user's known_hosts.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import javax.swing.SwingUtilities;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.UserAuthFactory;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.auth.pubkey.UserAuthPublicKeyFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.jcraft.jsch.JSch;

/**
 * SFTP jobs through SftpClient, set up as FtpSession sets it up for a protocol 5 site, against
 * Apache MINA SSHD on 127.0.0.1 in this JVM.
 */
@Timeout(60)
class SftpTest {
	static SshServer sshd;
	/**
	 * Static, so one folder serves the whole class and files written by one test remain for later
	 * tests.
	 */
	@TempDir
	static Path root;
	@TempDir
	static Path config;
	/**
	 * An instance field, so each test gets a fresh local folder.
	 */
	@TempDir
	Path local;
	/**
	 * Compared against the client's key by the public-key authenticator. It is assigned only after
	 * the server starts, which is fine because the lambda reads it at login time.
	 */
	static PublicKey userKey;
	static File keyFile;
	/** The user's own known hosts, put back afterwards. */
	static byte[] knownHostsBefore;


	@BeforeAll
	static void startServer() throws Exception {
		// Points the home directory at the temporary config folder.
		System.setProperty("user.home", config.toString());
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; sshd.getPort() is read later for the real one.
		sshd.setPort(0);
		// The host key is generated on first use and stored in host.ser; trustServer loads the
		// same key to write known_hosts.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(config.resolve("host.ser")));
		// The list includes aes256-cbc and arcfour256, which the cipher test selects, and leaves
		// out aes192-ctr, so that test's last connection must fail.
		sshd.setCipherFactories(Arrays.<NamedFactory<org.apache.sshd.common.cipher.Cipher>>asList(BuiltinCiphers.aes128ctr,
				BuiltinCiphers.aes256ctr, BuiltinCiphers.aes128cbc, BuiltinCiphers.aes256cbc, BuiltinCiphers.arcfour256));
		sshd.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
		// Prompts for the password and checks the answer with the password authenticator set just
		// above, so keyboard-interactive accepts alice with secret too.
		sshd.setKeyboardInteractiveAuthenticator(DefaultKeyboardInteractiveAuthenticator.INSTANCE);
		sshd.setPublickeyAuthenticator((user, key, session) -> "alice".equals(user) && KeyUtils.compareKeys(key, userKey));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
		// Exec requests run as local processes, which lets the echo command in commandRunsOverExec
		// produce real output.
		sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		sshd.start();
		File knownHosts = new File(AppPaths.getConfigDir(), "known_hosts");
		// Saved before any test overwrites the file, and restored or deleted in stopServer.
		knownHostsBefore = knownHosts.exists() ? Files.readAllBytes(knownHosts.toPath()) : null;

		// the user's key file: RSA, PEM with a passphrase
		com.jcraft.jsch.KeyPair pair = com.jcraft.jsch.KeyPair.genKeyPair(new JSch(), com.jcraft.jsch.KeyPair.RSA, 2048);
		keyFile = config.resolve("id_rsa").toFile();
		pair.writePrivateKey(keyFile.getPath(), "open sesame".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream pub = new ByteArrayOutputStream();
		pair.writePublicKey(pub, "alice");
		userKey = PublicKeyEntry.parsePublicKeyEntry(pub.toString("US-ASCII").trim()).resolvePublicKey(null, null, null);
	}

	@AfterAll
	static void stopServer() throws Exception {
		if (sshd != null) sshd.stop(true);
		GlobalOptions.getInstance().sshEnabled = false;
		File knownHosts = new File(AppPaths.getConfigDir(), "known_hosts");
		if (knownHostsBefore != null) Files.write(knownHosts.toPath(), knownHostsBefore);
		else knownHosts.delete();
	}

	@BeforeEach
	void defaults() throws Exception {
		// Reset before each test because some tests narrow the server to a single login method.
		sshd.setUserAuthFactories(Arrays.<UserAuthFactory>asList(UserAuthPasswordFactory.INSTANCE,
				UserAuthKeyboardInteractiveFactory.INSTANCE, UserAuthPublicKeyFactory.INSTANCE));
		GlobalOptions.getInstance().sshEnabled = false;
		// Rewritten before each test because unknownHostKeyIsRefused deletes the file.
		trustServer();
	}

	/** The server's host key, as remembered after the user accepted it once. */
	static void trustServer() throws Exception {
		KeyPair host = sshd.getKeyPairProvider().loadKeys(null).iterator().next();
		File knownHosts = new File(AppPaths.getConfigDir(), "known_hosts");
		// Replaces the whole file with one entry. Because the port is not the default, the host is
		// written in the bracketed [host]:port form.
		Files.write(knownHosts.toPath(), ("[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(host.getPublic()) + "\n")
				.getBytes(StandardCharsets.US_ASCII));
	}

	static SiteProfile site(String password) {
		SiteProfile site = SiteProfile.createNew();
		site.setHostName("127.0.0.1");
		site.setPort(sshd.getPort());
		site.anonymous = false;
		site.setName("alice");
		site.setPassword(password);
		site.protocol = 5;
		return site;
	}

	/** As FtpSession.connect does for protocol 5. */
	static SftpClient connect(SiteProfile site, SessionLog log) throws Exception {
		SftpClient client = new SftpClient();
		client.statusListener = site;
		// With a key file set, its path, the name and getPassword2 go to key-file authentication;
		// otherwise the name and getNonEmptyPassword go to password authentication.
		if (site.serverKey != null && !site.serverKey.equals("")) {
			client.setKeyFileAuthentication(site.serverKey, site.getName(), site.getPassword2());
		} else {
			client.setPasswordAuthentication(site.getName(), site.getNonEmptyPassword());
		}
		WebDavSession session = client;
		session.setConnectionSettings(site);
		session.setTimeout(20000);
		session.setControlEncoding("UTF-8");
		session.setStatusCallback(log);
		session.connect();
		return client;
	}

	static FileEntry find(FileEntry[] list, String name) {
		// Returns the first entry with exactly this name, or null when none has it.
		for (FileEntry f : list) if (f.getName().equals(name)) return f;
		return null;
	}

	@Test
	void browseAndFolderJobs() throws Exception {
		Files.createDirectories(root.resolve("docs"));
		Files.write(root.resolve("docs/readme.txt"), "hello\n".getBytes());
		// A non-ASCII name, listed below through the UTF-8 control encoding set in connect.
		Files.write(root.resolve("docs/r\u00e9sum\u00e9.txt"), new byte[1]);
		SessionLog log = new SessionLog();
		WebDavSession s = connect(site("secret"), log);
		assertTrue(s.isLoggedIn());
		assertEquals("/", s.getWorkingDirectory());

		FileEntry[] list = s.listFiles("/");
		FileEntry docs = find(list, "docs");
		assertNotNull(docs, Arrays.toString(list));
		assertTrue(docs.isDirectory());
		s.changeDirectory("docs");
		assertEquals("/docs", s.getWorkingDirectory());
		FileEntry readme = find(s.listFiles("/docs"), "readme.txt");
		// "hello\n" is 6 bytes.
		assertEquals(6, readme.getSize());
		assertNotNull(find(s.listFiles("/docs"), "r\u00e9sum\u00e9.txt"));
		s.changeDirectory("..");
		assertEquals("/", s.getWorkingDirectory());

		s.createDirectory("/made", "0750");
		assertTrue(Files.isDirectory(root.resolve("made")));
		// The mode given as "0750" is read back as octal 0750.
		assertEquals(0750, ((ChannelHandler) s.getPermissions("/made")).getMode());
		FtpException notEmpty = assertThrows(FtpException.class, () -> s.removeDirectory("/docs"));
		assertTrue(notEmpty.getMessage().contains("not empty"));
		s.removeDirectory("/made");
		assertFalse(Files.exists(root.resolve("made")));
		s.disconnect();
		assertFalse(s.isLoggedIn());
	}

	/** Properties (Alt+Enter) in the remote pane changes the mode, of a folder with what it holds too. */
	@Test
	void chmodThroughThePropertiesDialog() throws Exception {
		ProgramHome.start();
		AppContext.getInstance().licensed = true; // SFTP is a licensed job
		trustServer();
		Files.createDirectories(root.resolve("pub/sub"));
		Files.write(root.resolve("pub/a.txt"), "a".getBytes());
		Files.write(root.resolve("pub/sub/b.txt"), "b".getBytes());
		// Starting from rw-r--r--, the dialog shows "644". Symbolic "rwxr-x---" then lands on
		// disk, and the listing shows 0750.
		Files.setPosixFilePermissions(root.resolve("pub/a.txt"), PosixFilePermissions.fromString("rw-r--r--"));
		RemoteTab tab = RemoteTabTest.connect(site("secret"), "/pub");

		PropertiesDialog d = RemoteTabTest.properties(tab, "a.txt");
		assertEquals("644", d.modeField.getText());
		LocalTabTest.run(() -> {
			d.modeField.setText("rwxr-x---");
			d.okButton.doClick();
		});
		// the pane's attributes column: the mode as the SFTP listing gives it
		LocalTabTest.waitFor(() -> "0750".equals(RemoteTabTest.attributes(tab, "a.txt")));
		assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(root.resolve("pub/a.txt"))));

		PropertiesDialog sub = RemoteTabTest.properties(tab, "sub");
		LocalTabTest.run(() -> {
			sub.modeField.setText("700");
			// With subfolders selected, the mode 700 also reaches b.txt inside sub.
			sub.subfoldersBox.setSelected(true);
			sub.okButton.doClick();
		});
		LocalTabTest.waitFor(() -> "0700".equals(RemoteTabTest.attributes(tab, "sub")));
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(root.resolve("pub/sub/b.txt"))));
		LocalTabTest.run(() -> SwingUtilities.getWindowAncestor(tab).dispose());
	}

	@Test
	void fileJobs() throws Exception {
		Files.write(root.resolve("old.bin"), new byte[] { 1, 2, 3 });
		SessionLog log = new SessionLog();
		WebDavSession s = connect(site("secret"), log);
		s.renameFile("/old.bin", "/new.bin");
		assertTrue(Files.exists(root.resolve("new.bin")));
		s.setPermissions("/new.bin", new ChannelHandler("0604"));
		assertEquals(0604, ((ChannelHandler) s.getPermissions("/new.bin")).getMode());
		s.deleteFile("/new.bin");
		assertFalse(Files.exists(root.resolve("new.bin")));
		assertThrows(java.io.IOException.class, () -> s.deleteFile("/new.bin"));
		s.logout();
	}

	@Test
	void uploadDownloadResumeAndAppend() throws Exception {
		byte[] data = new byte[300000];
		// A fixed seed makes the 300000 bytes the same on every run.
		new Random(3).nextBytes(data);
		File up = local.resolve("up.bin").toFile();
		Files.write(up.toPath(), data);
		SessionLog log = new SessionLog();
		WebDavSession s = connect(site("secret"), log);
		s.setTransferMode(TransferMode.binaryMode);

		s.uploadFile(FileEntry3.fromFile(up), "/up.bin", false);
		assertArrayEquals(data, Files.readAllBytes(root.resolve("up.bin")));
		assertEquals(data.length, s.getFileSize("/up.bin"));

		// an upload that stopped after 1000 bytes resumes
		Files.write(root.resolve("part.bin"), Arrays.copyOf(data, 1000));
		// Resume is switched on before each resumed transfer. Afterwards isResuming reads false,
		// so the append upload below starts from a cleared flag and doubles up.bin to 600000
		// bytes.
		s.enableResume();
		s.uploadFile(FileEntry3.fromFile(up), "/part.bin", false);
		assertArrayEquals(data, Files.readAllBytes(root.resolve("part.bin")));
		assertFalse(s.isResuming());

		s.uploadFile(FileEntry3.fromFile(up), "/up.bin", true);
		assertEquals(2 * data.length, Files.size(root.resolve("up.bin")));

		File down = local.resolve("down.bin").toFile();
		// The local file holds the first 5000 bytes, and the resumed download fetches the rest of
		// part.bin, which by now equals data.
		Files.write(down.toPath(), Arrays.copyOf(data, 5000));
		s.enableResume();
		s.downloadFile(down.getPath(), "/part.bin");
		assertArrayEquals(data, Files.readAllBytes(down.toPath()));

		// text by extension (the options' ASCII list): the site's line separator on the server,
		// the local one here
		ExtensionSet.FIRST.add("txt");
		File text = local.resolve("notes.txt").toFile();
		Files.write(text.toPath(), "a\nb\n".getBytes());
		s.setLineSeparator("\r\n");
		s.uploadFile(FileEntry3.fromFile(text), "/notes.txt", false);
		assertEquals("a\r\nb\r\n", new String(Files.readAllBytes(root.resolve("notes.txt"))));
		File back = local.resolve("back.txt").toFile();
		s.downloadFile(back.getPath(), "/notes.txt");
		String eol = System.getProperty("line.separator");
		assertEquals("a" + eol + "b" + eol, new String(Files.readAllBytes(back.toPath())));
		s.disconnect();
	}

	@Test
	void commandRunsOverExec() throws Exception {
		SessionLog log = new SessionLog();
		WebDavSession s = connect(site("secret"), log);
		// executeCommand returns "Succeeded", and the command's output line reaches the log
		// without the error prefix.
		assertEquals("Succeeded", s.executeCommand("echo hello from exec"));
		assertTrue(log.lines.contains("hello from exec"), log.lines.toString());
		s.disconnect();
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		SessionLog log = new SessionLog();
		FtpException e = assertThrows(FtpException.class, () -> connect(site("wrong"), log));
		assertEquals("Could not authenticate SSH client: FAILED", e.getMessage());
		// the password refused, keyboard-interactive is tried next
		assertTrue(log.lines.contains("ERROR Authentication failed - trying alternative method"), log.lines.toString());
	}

	@Test
	void keyboardInteractiveAnswersThePasswordPrompt() throws Exception {
		// Password login is not offered, so the attempt with it fails first and logs the error
		// line; keyboard-interactive then succeeds with the site's password.
		sshd.setUserAuthFactories(Collections.<UserAuthFactory>singletonList(UserAuthKeyboardInteractiveFactory.INSTANCE));
		SessionLog log = new SessionLog();
		WebDavSession s = connect(site("secret"), log);
		assertTrue(log.lines.contains("ERROR Authentication failed - trying alternative method"), log.lines.toString());
		assertNotNull(s.listFiles("/"));
		s.disconnect();
	}

	@Test
	void keyFileWithPassphrase() throws Exception {
		sshd.setUserAuthFactories(Collections.<UserAuthFactory>singletonList(UserAuthPublicKeyFactory.INSTANCE));
		// The site password "open sesame" is the key file's passphrase; the second site's wrong
		// passphrase makes connect throw.
		SiteProfile site = site("open sesame");
		site.serverKey = keyFile.getPath();
		WebDavSession s = connect(site, new SessionLog());
		assertTrue(s.isLoggedIn());
		s.disconnect();

		SiteProfile wrong = site("not it");
		wrong.serverKey = keyFile.getPath();
		assertThrows(java.io.IOException.class, () -> connect(wrong, new SessionLog()));
	}

	@Test
	void cipherSettingsChooseTheCipher() throws Exception {
		GlobalOptions options = GlobalOptions.getInstance();
		// The cipher list from the options is applied only with sshEnabled set. Each pass allows
		// one cipher, and the log names the one chosen.
		options.sshEnabled = true;
		for (String cipher : new String[] { "aes256-cbc", "arcfour256" }) {
			options.sshCiphers = new ArrayList(Collections.singletonList(cipher));
			SessionLog log = new SessionLog();
			WebDavSession s = connect(site("secret"), log);
			assertTrue(log.lines.contains("Encrypting session using cipher " + cipher), log.lines.toString());
			s.disconnect();
		}
		// a cipher the server does not offer: no connection
		options.sshCiphers = new ArrayList(Collections.singletonList("aes192-ctr"));
		assertThrows(java.io.IOException.class, () -> connect(site("secret"), new SessionLog()));
	}

	/** Headless there is no one to ask; with a display the user answers the host key prompt "No". */
	@Test
	void unknownHostKeyIsRefused() throws Exception {
		// With known_hosts gone, the server's key is unknown. With a display, a daemon thread
		// polls every 50 ms, up to 400 times, for the dialog titled "Host key" and sets NO_OPTION
		// on its option pane. Headless, no thread is started.
		Files.delete(new File(AppPaths.getConfigDir(), "known_hosts").toPath());
		if (!java.awt.GraphicsEnvironment.isHeadless()) {
			Thread no = new Thread(() -> {
				for (int i = 0; i < 400; i++) {
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						if (w instanceof javax.swing.JDialog && w.isShowing() && "Host key".equals(((javax.swing.JDialog) w).getTitle())) {
							javax.swing.JOptionPane pane = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
							javax.swing.SwingUtilities.invokeLater(() -> pane.setValue(javax.swing.JOptionPane.NO_OPTION));
							return;
						}
					}
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
			});
			no.setDaemon(true);
			no.start();
		}
		java.io.IOException e = assertThrows(java.io.IOException.class, () -> connect(site("secret"), new SessionLog()));
		assertTrue(e.getMessage().contains("HostKey"), e.getMessage());
	}
}
