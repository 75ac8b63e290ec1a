package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Assumptions;

/** Apache FtpServer on 127.0.0.1 with one user, tester/secret, who may write in the given home. */
final class LoopbackFtp {

	private LoopbackFtp() {
	}

	/** A port nothing listens on just now. */
	static int freePort() throws IOException {
		// Port 0 lets the system pick a port. The socket is closed on return, so another process
		// could take the port before the server binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts the server on the port; the caller stops it. */
	static FtpServer start(File home, int port) throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		// Listens on loopback only.
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// Without WritePermission the user could only read.
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		sf.getUserManager().save(user);
		FtpServer server = sf.createServer();
		server.start();
		return server;
	}

	/**
	 * Debian's proftpd on the port, for what Apache FtpServer lacks (SITE CHMOD, XMD5): the same user
	 * in dir/home, run as root so that it can keep the user in its home (DefaultRoot); the test is
	 * skipped elsewhere. The caller destroys the process.
	 */
	static Process proftpd(File dir, int port) throws Exception {
		// The test is skipped unless proftpd is installed and the test runs as root.
		Assumptions.assumeTrue(new File("/usr/sbin/proftpd").canExecute() && "0".equals(run("id", "-u")));
		File home = new File(dir, "home");
		home.mkdir();
		// The home and the directory are given to the ids the passwd entry below uses, so that the
		// user can write there.
		run("chown", "65534:65534", home.getPath(), dir.getPath());
		File passwd = new File(dir, "passwd");
		// The line is name:hash:uid:gid:gecos:home:shell. "openssl passwd -1" gives an MD5-crypt
		// hash. /bin/false is accepted because RequireValidShell is off.
		Files.write(passwd.toPath(), ("tester:" + run("openssl", "passwd", "-1", "secret") + ":65534:65534::" + home + ":/bin/false\n").getBytes());
		Files.setPosixFilePermissions(passwd.toPath(), PosixFilePermissions.fromString("rw-------"));
		File conf = new File(dir, "proftpd.conf");
		Files.write(conf.toPath(), String.join("\n", "ServerType standalone", "Port " + port, "DefaultAddress 127.0.0.1",
				"SocketBindTight on", "UseIPv6 off", "User nobody", "Group nogroup", "PidFile " + dir + "/pid",
				"ScoreboardFile " + dir + "/scoreboard", "DelayTable none", "WtmpLog off", "TransferLog none",
				"AuthOrder mod_auth_file.c", "AuthUserFile " + passwd, "RequireValidShell off", "UseReverseDNS off",
				"DefaultRoot ~", "AllowOverwrite on", "Umask 022", "ModulePath /usr/lib/proftpd", "LoadModule mod_digest.c",
				"DigestEngine on", "").getBytes());
		// "-n" keeps proftpd in the foreground, so this Process is the server and destroying it
		// stops the server.
		Process proftpd = new ProcessBuilder("/usr/sbin/proftpd", "-n", "-c", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(dir, "log")).start();
		// Waits up to 50 × 100 ms = 5 s for the port to accept. If it never does, this falls
		// through and the test fails at connect.
		for (int i = 0; i < 50; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		return proftpd;
	}

	static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output is read before waitFor, so a full pipe cannot block the child. stderr is merged
		// in and the result is trimmed.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	/** A site for the server's user on the port: FTP, passive. */
	static SiteProfile site(int port) {
		SiteProfile site = SiteProfile.createNew();
		site.setHostName("127.0.0.1");
		site.setPort(port);
		site.anonymous = false;
		site.setName("tester");
		site.setPassword("secret");
		site.protocol = 1;
		site.retryCount = 1; // passive
		return site;
	}
}
