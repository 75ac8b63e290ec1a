package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/** Without a licence FtpSession refuses an SFTP site (protocol 5) before any connection is made. */
class SftpLicenceTest {
	@Test
	void sftpIsRefusedWithoutALicence() throws Exception {
		AppContext.getInstance().licensed = false;
		try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			listener.setSoTimeout(500);
			SiteProfile site = SiteProfile.createNew();
			site.setHostName("127.0.0.1");
			site.setPort(listener.getLocalPort());
			site.setName("alice");
			site.setPassword("secret");
			site.protocol = 5;
			site.maxConnections = 1; // Max Logins; the options that give the default are not loaded here
			SessionLog log = new SessionLog();
			FtpSession s = FtpSession.borrowSession(FileEntry.forSite(site, "/"), null);
			s.addListener(log);
			s.connect();
			assertFalse(s.connected);
			assertTrue(log.lines.toString().contains("ERROR"), log.lines.toString());
			// nothing reached the server
			assertThrows(java.net.SocketTimeoutException.class, listener::accept);
		}
	}
}
