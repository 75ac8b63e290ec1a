package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import javax.net.ssl.SSLSocket;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * FTPS (implicit, AUTH SSL, AUTH TLS) through FtpSession against Apache FtpServer on 127.0.0.1
 * with a self-signed certificate made by keytool; certificate checks, cipher choice and the
 * certificate dialogs. The keystores are made by AppPaths in a temporary program folder and
 * handed to SslInterface as the start does.
 */
@Timeout(60)
class FtpsTest {
	/**
	 * Started once in startServer and shared by every test; stopServer stops it only when startup
	 * got as far as creating it.
	 */
	static FtpServer server;
	/**
	 * Each port comes from LoopbackFtp.freePort: explicitPort serves listener "default",
	 * implicitPort serves "tls1", and clientAuthPort serves "tls2", which also needs a client
	 * certificate.
	 */
	static int explicitPort, implicitPort, clientAuthPort;
	/**
	 * Class-wide folder holding server.jks, server.cer, client.p12, client.cer and trust.jks; it
	 * is static so the server's stores outlive each single test.
	 */
	@TempDir
	static File keys;
	/**
	 * Home directory of the FTP user, so tests can read uploads straight from disk.
	 */
	@TempDir
	static File ftpHome;
	/**
	 * Per-test folder used as user.home, giving each test its own program folder and stores.
	 */
	@TempDir
	File home;
	/**
	 * Per-test folder for the local side of uploads and downloads.
	 */
	@TempDir
	File local;
	/**
	 * The JVM's user.home before the test, put back by restore.
	 */
	String userHome;
	/**
	 * Built over this test's stores and also set into GlobalOptions, so code that reads it from
	 * there uses the same stores.
	 */
	SslInterface ssl;

	/**
	 * Runs the JDK's own keytool from java.home, reading the merged output to its end before
	 * waitFor; a non-zero exit fails the setup with keytool's text as the message.
	 */
	static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		// The keytool path is resolved against java.home, so the keytool used matches the running
		// JDK.
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		// stderr is merged into stdout, so a single read drains both streams.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}


	@BeforeAll
	static void startServer() throws Exception {
		File jks = new File(keys, "server.jks");
		keytool("-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
				"CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-keystore", jks.getPath(), "-storetype", "JKS",
				"-storepass", "secret", "-keypass", "secret");
		// -rfc writes PEM text, which serverCertificate parses back for the tests to trust.
		keytool("-exportcert", "-rfc", "-alias", "ftp", "-keystore", jks.getPath(), "-storepass", "secret", "-file",
				new File(keys, "server.cer").getPath());
		keytool("-genkeypair", "-alias", "me", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=tester", "-keystore",
				new File(keys, "client.p12").getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret");

		// the third listener (implicit) asks for the client certificate of client.p12
		File clientCer = new File(keys, "client.cer");
		// The client certificate is exported and imported into trust.jks, the store that only
		// listener 2 reads when checking a client.
		keytool("-exportcert", "-alias", "me", "-keystore", new File(keys, "client.p12").getPath(), "-storetype", "PKCS12",
				"-storepass", "secret", "-file", clientCer.getPath());
		keytool("-importcert", "-noprompt", "-alias", "me", "-file", clientCer.getPath(), "-keystore",
				new File(keys, "trust.jks").getPath(), "-storetype", "JKS", "-storepass", "secret");

		FtpServerFactory sf = new FtpServerFactory();
		explicitPort = LoopbackFtp.freePort();
		implicitPort = LoopbackFtp.freePort();
		clientAuthPort = LoopbackFtp.freePort();
		// kind 0 is explicit TLS, kind 1 is implicit TLS, and kind 2 is implicit TLS with client
		// authentication NEED, so a handshake without a client certificate fails there.
		for (int kind = 0; kind < 3; kind++) {
			SslConfigurationFactory sc = new SslConfigurationFactory();
			sc.setKeystoreFile(jks);
			sc.setKeystorePassword("secret");
			if (kind == 2) {
				sc.setTruststoreFile(new File(keys, "trust.jks"));
				sc.setTruststorePassword("secret");
				sc.setClientAuthentication("NEED");
			}
			ListenerFactory lf = new ListenerFactory();
			lf.setServerAddress("127.0.0.1");
			// kind picks the port: 0 uses explicitPort, 1 uses implicitPort and 2 uses
			// clientAuthPort.
			lf.setPort(kind == 0 ? explicitPort : kind == 1 ? implicitPort : clientAuthPort);
			lf.setSslConfiguration(sc.createSslConfiguration());
			// Only kind 0 is explicit, so the client must ask for TLS with AUTH before any
			// encryption starts.
			lf.setImplicitSsl(kind != 0);
			sf.addListener(kind == 0 ? "default" : "tls" + kind, lf.createListener());
		}
		// The single user logs in with the name and password that the sites from FtpSessionTest
		// are expected to use. WritePermission allows the upload in the first test.
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		sf.getUserManager().save(user);
		server = sf.createServer();
		server.start();
	}

	@AfterAll
	static void stopServer() {
		if (server != null)
			server.stop();
	}


	/**
	 * Sets up the per-test program folder and gets the two store files from AppPaths. It opens
	 * them in the order MainFrameWindow.main uses, with GlobalOptions' cipherSeed as the password
	 * of each.
	 */
	@BeforeEach
	void programFolder() throws Exception {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		// Clears the cached home, so AppPaths resolves the new user.home and not one from an
		// earlier test.
		ProgramHome.forgetResolvedHome();
		// as MainFrameWindow.main: (clientcerts, password, cacerts, password)
		String seed = GlobalOptions.getInstance().cipherSeed;
		File clientcerts = AppPaths.getKeyStoreFile(false);
		File cacerts = AppPaths.getKeyStoreFile(true);
		// getKeyStoreFile(true) must give a file named ...cacerts that already holds bytes in the
		// fresh folder.
		assertTrue(cacerts.getPath().endsWith("cacerts") && cacerts.length() > 0);
		ssl = new SslInterface(clientcerts.toURI().toURL(), seed, cacerts.toURI().toURL(), seed);
		GlobalOptions.getInstance().sslInterface = ssl;
		GlobalOptions.getInstance().verifyServerCerts = 2; // strict: nothing is asked
		GlobalOptions.getInstance().sslTlsEnabled = false;
		AppContext.getInstance().licensed = true; // the test's own licensed state
	}

	/**
	 * Undoes the singleton state that programFolder or a test changes: the licence flag, the
	 * cipher choice, the allowed host names and user.home.
	 */
	@AfterEach
	void restore() throws Exception {
		AppContext.getInstance().licensed = false;
		GlobalOptions.getInstance().sslTlsEnabled = false;
		FileAssociations.getAllowedHosts().clear();
		System.setProperty("user.home", userHome);
		// Clears the cached home again, so later code sees the restored user.home.
		ProgramHome.forgetResolvedHome();
	}

	/**
	 * Parses the PEM exported in startServer; the tests compare the result with stored
	 * certificates by equals.
	 */
	static X509Certificate serverCertificate() throws Exception {
		try (FileInputStream in = new FileInputStream(new File(keys, "server.cer"))) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	/**
	 * Takes FtpSessionTest's site for the protocol number and changes only the port.
	 */
	static SiteProfile site(int protocol, int port) {
		SiteProfile site = FtpSessionTest.site(protocol);
		site.setPort(port);
		return site;
	}

	/**
	 * Borrows a session for the site's root and attaches the log before connect, so the connection
	 * messages are recorded. The first test reads a refusal from connected and the log, not from
	 * an exception.
	 */
	static FtpSession open(SiteProfile site, SessionLog log) throws Exception {
		FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
		s.addListener(log);
		s.connect();
		return s;
	}

	@Test
	void strictRefusesAnUntrustedServerAndTrustedFtpsWorksInEachMode() throws Exception {
		SessionLog log = new SessionLog();
		// The stores are new, so the server certificate is unknown; under strict checking the
		// connect ends unconnected with an ERROR line.
		FtpSession refused = open(site(4, explicitPort), log);
		assertFalse(refused.connected);
		assertTrue(log.has("ERROR"), log.lines.toString());

		// Puts the exported server certificate into the trust store; from here on, the same server
		// is accepted.
		ssl.trustCertificate(serverCertificate());

		log = new SessionLog();
		SiteProfile site = site(4, explicitPort);
		FtpSession s = open(site, log);
		assertTrue(s.connected, log.lines.toString());
		// The protocol-4 site on the explicit port must have sent AUTH TLS and then PROT P.
		assertTrue(log.has("AUTH TLS") && log.has("PROT P"), log.lines.toString());
		byte[] data = new byte[150000];
		// A fixed seed of 3 makes the 150000 bytes the same on every run.
		new Random(3).nextBytes(data);
		File up = new File(local, "up.bin");
		Files.write(up.toPath(), data);
		s.upload(FileEntry3.fromFile(up), "/s.bin", false);
		// Reads the file straight from ftpHome, so the bytes compared are the ones the server
		// stored.
		assertArrayEquals(data, Files.readAllBytes(new File(ftpHome, "s.bin").toPath()));
		assertNotNull(FtpSessionTest.find(s.listFiles(FileEntry.forSite(site, "/"), false, false), "s.bin"));
		File down = new File(local, "down.bin");
		s.download(down.getPath(), "/s.bin");
		assertArrayEquals(data, Files.readAllBytes(down.toPath()));
		// Polls the log up to 50 times, 100 ms apart, which gives it at most about 5 seconds.
		for (int i = 0; i < 50 && !log.has("Encrypting session using cipher"); i++)
			Thread.sleep(100);
		assertTrue(log.has("TSL negotiation successful."), log.lines.toString());
		FtpSession.closeSession(s);

		// Pairs are {protocol, port}: 2 goes to the implicit listener and 3 to the explicit one.
		int[][] modes = { { 2, implicitPort }, { 3, explicitPort } };
		for (int[] mode : modes) {
			// A new log each pass leaves only the protocol-3 session's lines for the AUTH SSL
			// check after the loop.
			log = new SessionLog();
			site = site(mode[0], mode[1]);
			s = open(site, log);
			assertTrue(s.connected, log.lines.toString());
			assertNotNull(FtpSessionTest.find(s.listFiles(FileEntry.forSite(site, "/"), false, false), "s.bin"),
					log.lines.toString());
			FtpSession.closeSession(s);
		}
		assertTrue(log.has("AUTH SSL"), log.lines.toString());
	}

	/**
	 * Reads the server's first reply line; a line starting with 220 shows the handshake finished
	 * and FTP answered. readLine returns null at end of stream.
	 */
	static String greeting(Socket s) throws Exception {
		return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
	}

	@Test
	void hostNameMustMatchTheCertificateOrBeAllowed() throws Exception {
		ssl.trustCertificate(serverCertificate());
		SiteProfile site = site(2, implicitPort);
		site.setHostName("ftp.example.org"); // the name checked; the socket goes to 127.0.0.1
		assertThrows(javax.net.ssl.SSLPeerUnverifiedException.class,
				() -> ssl.wrapSocket(site, new Socket("127.0.0.1", implicitPort), true));
		// Listing the name in the allowed hosts lets the same mismatch through.
		FileAssociations.getAllowedHosts().add("ftp.example.org");
		try (Socket s = ssl.wrapSocket(site, new Socket("127.0.0.1", implicitPort), true)) {
			assertTrue(greeting(s).startsWith("220"));
		}
		GlobalOptions.getInstance().verifyServerCerts = 0; // allow all: neither chain nor name
		FileAssociations.getAllowedHosts().clear();
		// Removes the first and only trust entry, so the chain is unknown as well; with
		// verifyServerCerts at 0 the handshake still succeeds.
		ssl.removeEntry(false, ssl.getTrustStore().aliases().nextElement());
		try (Socket s = ssl.wrapSocket(site, new Socket("127.0.0.1", implicitPort), true)) {
			assertTrue(greeting(s).startsWith("220"));
		}
	}

	@Test
	void theClientCertificateIsSentWhenTheServerAsks() throws Exception {
		ssl.trustCertificate(serverCertificate());
		// The key store is still empty while the listener needs a client certificate. A failed
		// handshake throws, and a null greeting becomes an EOFException, so both count as the
		// expected IOException.
		assertThrows(java.io.IOException.class, () -> {
			try (Socket s = ssl.wrapSocket(site(2, clientAuthPort), new Socket("127.0.0.1", clientAuthPort), true)) {
				if (greeting(s) == null)
					throw new java.io.EOFException();
			}
		});
		// Import reports one entry: the single key made with alias "me".
		assertEquals(1, ssl.importClientCertificates(new File(keys, "client.p12"), "secret".toCharArray()));
		try (Socket s = ssl.wrapSocket(site(2, clientAuthPort), new Socket("127.0.0.1", clientAuthPort), true)) {
			assertTrue(greeting(s).startsWith("220"));
		}
	}

	@Test
	void chosenCipherSuitesAreTheOnlyOnesOffered() throws Exception {
		ssl.trustCertificate(serverCertificate());
		String suite = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
		// Checks first that the runtime supports the suite, so a missing suite does not pass for a
		// filtering failure.
		assertTrue(Arrays.asList(ssl.getSupportedCipherSuites()).contains(suite));
		GlobalOptions.getInstance().sslTlsEnabled = true;
		// A mutable ArrayList holding only the chosen suite, which the negotiated session must
		// then use.
		GlobalOptions.getInstance().sslTlsCiphers = new java.util.ArrayList(Collections.singletonList(suite));
		try (Socket s = ssl.wrapSocket(site(2, implicitPort), new Socket("127.0.0.1", implicitPort), true)) {
			assertEquals(suite, ((SSLSocket) s).getSession().getCipherSuite());
		}
	}

	/**
	 * Searches the container depth-first and clicks the first JButton whose text equals the given
	 * text exactly; it returns false when there is none.
	 */
	static boolean click(java.awt.Container c, String text) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) k).getText())) {
				((javax.swing.JButton) k).doClick();
				return true;
			}
			// A JButton is itself a Container, so the button check comes first and the recursion
			// handles nested panels.
			if (k instanceof java.awt.Container && click((java.awt.Container) k, text))
				return true;
		}
		return false;
	}

	@Test
	void anUnknownCertificateIsOfferedAndAlwaysTrustStoresIt() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		GlobalOptions.getInstance().verifyServerCerts = 1; // default: ask the user
		// Polls the showing windows every 100 ms for up to 10 seconds while wrapSocket runs. It
		// clicks Always Trust in the first window that has it, and stops on that click or on
		// interrupt.
		Thread user = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w.isShowing() && click(w, "Always Trust"))
						return;
			}
		});
		user.start();
		try (Socket s = ssl.wrapSocket(site(2, implicitPort), new Socket("127.0.0.1", implicitPort), true)) {
			assertTrue(greeting(s).startsWith("220"));
		}
		// Joins the clicker before checking the store, so the answer has been given.
		user.join();
		// Always Trust must have stored exactly the server certificate, as the trust store's first
		// alias.
		assertEquals(serverCertificate(), ssl.getTrustStore().getCertificate(ssl.getTrustStore().aliases().nextElement()));
		GlobalOptions.getInstance().verifyServerCerts = 2; // now trusted without asking
		try (Socket s = ssl.wrapSocket(site(2, implicitPort), new Socket("127.0.0.1", implicitPort), true)) {
			assertTrue(greeting(s).startsWith("220"));
		}
	}

	/**
	 * A certificate kept by "Always Trust" and removed in Options > Trusted Servers and CAs is no
	 * longer trusted in the same run: the next connect asks again (answered Reject here).
	 */
	@Test
	void removingAnAlwaysTrustedServerAsksAgainInTheSameRun() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		GlobalOptions.getInstance().verifyServerCerts = 1; // default: ask the user
		// Always Trust answers the first prompt, so the certificate is stored.
		LocalTabTest.answer("Always Trust");
		try (Socket s = ssl.wrapSocket(site(2, implicitPort), new Socket("127.0.0.1", implicitPort), true)) {
			assertTrue(greeting(s).startsWith("220"));
		}
		// Opens the trusted list through the same menu action as the Options menu.
		CertificatesDialog trusted = openThrough(new TrustedCertificatesAction(null));
		javax.swing.JTable table = OptionsDialogTest.find(trusted, javax.swing.JTable.class).get(0);
		Thread yes = LocalTabTest.answerYes();
		// The row selection and the Remove click run on the event thread; Remove's confirmation is
		// answered Yes by the thread started just above.
		javax.swing.SwingUtilities.invokeLater(() -> {
			table.setRowSelectionInterval(0, 0);
			click(trusted, "Remove");
		});
		yes.join();
		// Waits until the dialog shows no entries, which means the removal took effect.
		LocalTabTest.waitFor(() -> trusted.getEntryCount() == 0);
		LocalTabTest.run(trusted::dispose);
		Thread reject = LocalTabTest.answer("Reject");
		// With the certificate gone, the connect asks again; Reject makes wrapSocket throw an
		// IOException.
		assertThrows(java.io.IOException.class, () -> ssl.wrapSocket(site(2, implicitPort), new Socket("127.0.0.1", implicitPort), true));
		reject.join();
	}

	/** WebDAV and S3 over https reach the server through SecureProtocol and the same checks. */
	@Test
	void httpsGoesThroughTheRegisteredSecureProtocol() throws Exception {
		// Loads the same server key as the FTP listeners, so one trusted certificate covers this
		// HTTPS server too.
		java.security.KeyStore keyStore = java.security.KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(new File(keys, "server.jks"))) {
			keyStore.load(in, "secret".toCharArray());
		}
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, "secret".toCharArray());
		javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
		// Null trust managers and a null random leave the JSSE defaults; only the server's key is
		// supplied.
		context.init(kmf.getKeyManagers(), null, null);
		// Port 0 takes any free port, which is read back through getAddress.
		com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(context));
		https.createContext("/", h -> {
			byte[] body = "hello".getBytes();
			h.sendResponseHeaders(200, body.length);
			h.getResponseBody().write(body);
			h.close();
		});
		https.start();
		try {
			// Registers "https" with SslInterface and default port 443; the failure before
			// trusting shows that the client's connections go through it.
			SecureProtocol.register("https", new SecureProtocol("https", ssl, 443));
			String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
			org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
			// The server certificate is not yet trusted, so the request fails with an
			// SSLException.
			assertThrows(javax.net.ssl.SSLException.class,
					() -> client.executeMethod(new org.apache.commons.httpclient.methods.GetMethod(url)));
			ssl.trustCertificate(serverCertificate());
			org.apache.commons.httpclient.methods.GetMethod get = new org.apache.commons.httpclient.methods.GetMethod(url);
			// After trusting, the GET returns 200 and the handler's body.
			assertEquals(200, client.executeMethod(get));
			assertEquals("hello", get.getResponseBodyAsString());
		} finally {
			// stop(0) shuts the server down without waiting for exchanges to finish.
			https.stop(0);
		}
	}

	/** Options > Client Certificates or Trusted Servers and CAs, as the menu's item runs it. */
	static CertificatesDialog openThrough(NamedAction item) throws Exception {
		// The action runs on the event thread because it shows a dialog; the helper then waits for
		// a CertificatesDialog to appear and returns it.
		javax.swing.SwingUtilities.invokeLater(() -> item.actionPerformed(null));
		LocalTabTest.waitFor(() -> RemoteTabTest.dialog(CertificatesDialog.class) != null);
		return RemoteTabTest.dialog(CertificatesDialog.class);
	}

	@Test
	void trustedServersAndCasListsAnAlwaysTrustedServerAndImports() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		ssl.trustCertificate(serverCertificate()); // what "Always Trust" at a connect keeps
		CertificatesDialog trusted = openThrough(new TrustedCertificatesAction(null));
		assertEquals(1, trusted.getEntryCount());
		// Importing client.cer, a plain certificate with no password, adds a second trusted entry.
		trusted.importFrom(new File(keys, "client.cer"), null);
		assertEquals(2, trusted.getEntryCount());
		LocalTabTest.run(trusted::dispose);
		// A new SslInterface reading the same files must see both entries, which shows the import
		// was written to disk.
		SslInterface again = new SslInterface(AppPaths.getKeyStoreFile(false).toURI().toURL(),
				GlobalOptions.getInstance().cipherSeed, AppPaths.getKeyStoreFile(true).toURI().toURL(),
				GlobalOptions.getInstance().cipherSeed);
		assertEquals(2, Collections.list(again.getTrustStore().aliases()).size());
	}

	@Test
	void clientCertificatesImportsAPkcs12Key() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		CertificatesDialog client = openThrough(new ClientCertificatesAction(null));
		// The fresh key store holds no client keys.
		assertEquals(0, client.getEntryCount());
		client.importFrom(new File(keys, "client.p12"), "secret".toCharArray());
		assertEquals(1, client.getEntryCount());
		// Import of a file that is no key store says why, in the exception's own text when it has no message
		File text = new File(local, "notes.txt");
		Files.write(text.toPath(), "hello, not a key store".getBytes());
		// Import opens a file chooser; the text file is picked, and then the password prompt is
		// confirmed as it stands.
		javax.swing.SwingUtilities.invokeLater(() -> click(client, "Import"));
		LocalTabTest.waitFor(() -> ArchivesTest.chooser() != null);
		LocalTabTest.run(() -> {
			ArchivesTest.chooser().setSelectedFile(text);
			ArchivesTest.chooser().approveSelection();
		});
		LocalTabTest.waitFor(() -> RemoteTabTest.message("Password") != null);
		LocalTabTest.run(() -> click(RemoteTabTest.message("Password"), javax.swing.UIManager.getString("OptionPane.okButtonText")));
		LocalTabTest.waitFor(() -> RemoteTabTest.message(client.getTitle()) != null);
		// The failure dialog shows the exception's class name because the exception carries no
		// message.
		assertEquals("Import failed: java.io.EOFException", RemoteTabTest.message(client.getTitle()).getMessage());
		LocalTabTest.run(() -> click(RemoteTabTest.message(client.getTitle()), javax.swing.UIManager.getString("OptionPane.okButtonText")));
		LocalTabTest.run(client::dispose);
		// the store was written: a new start reads it
		String seed = GlobalOptions.getInstance().cipherSeed;
		SslInterface again = new SslInterface(AppPaths.getKeyStoreFile(false).toURI().toURL(), seed,
				AppPaths.getKeyStoreFile(true).toURI().toURL(), seed);
		// The key from client.p12 is stored under its keytool alias "me".
		assertTrue(again.getKeyStore().isKeyEntry("me"));
	}

	@Test
	void aTrustStoreThatCannotBeReadIsNotWrittenOver() throws Exception {
		// The trust store on disk now holds one entry.
		ssl.trustCertificate(serverCertificate());
		File cacerts = AppPaths.getKeyStoreFile(true);
		// A second SslInterface over the same files with the password "wrong" cannot read cacerts,
		// so its trustCertificate must fail.
		SslInterface wrong = new SslInterface(AppPaths.getKeyStoreFile(false).toURI().toURL(), "wrong",
				cacerts.toURI().toURL(), "wrong");
		assertThrows(java.io.IOException.class, () -> wrong.trustCertificate(serverCertificate()));
		String seed = GlobalOptions.getInstance().cipherSeed;
		// Reopening with the right seed still finds the single entry, so the failed call left the
		// file unchanged.
		SslInterface again = new SslInterface(AppPaths.getKeyStoreFile(false).toURI().toURL(), seed,
				cacerts.toURI().toURL(), seed);
		assertEquals(1, Collections.list(again.getTrustStore().aliases()).size());
	}
}
