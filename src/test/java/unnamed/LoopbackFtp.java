package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** Apache FtpServer on 127.0.0.1 with one user, tester/secret, who may write in the given home. */
final class LoopbackFtp {

	private LoopbackFtp() {
	}

	/** A port nothing listens on just now. */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts the server on the port; the caller stops it. */
	static FtpServer start(File home, int port) throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		sf.getUserManager().save(user);
		FtpServer server = sf.createServer();
		server.start();
		return server;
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
