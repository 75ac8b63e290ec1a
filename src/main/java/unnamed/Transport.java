package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.SocketFactory;

import resources.bundle.StringUtil;

/**
 * The client side of an SSH transport, handed on to the SSH library (JSch). The socket always
 * comes from ConnectionFactory, so the site's proxy (and its licence check) applies. Key exchange
 * and user authentication run together when Session.run starts the library's session; the
 * ciphers proposed are CipherCatalog's. Host keys are kept in known_hosts in the configuration
 * folder; an unknown or changed key is shown to the user, and an accepted one is remembered.
 */
public class Transport extends TransportConnection {
	private static Log log = LogFactory.getLog(Transport.class);

	/** 1 when the remote side ends lines with CRLF. */
	public int lineEnding = 2;
	public ProxySettings credentials;
	public EventSink events;
	public ConnectOptions options;
	public CipherListener cipherListener;
	public JSch jsch = new JSch();
	public int timeout;
	public com.jcraft.jsch.Session ssh;
	/** Port forwards whose open request has not been sent yet, by channel id. */
	public Map pending = new HashMap();
	private FtpConnection connection;

	public Transport(ConnectOptions options) {
		this.options = options;
		// 1 new, 4 connected, 5 disconnected
		stateHolder = new StateHolder(1) {
			public boolean isValidState(int state) {
				return state >= 1 && state <= 5;
			}
		};
	}

	public void setCredentials(EventSink events) {
		this.events = events;
	}

	public void connect(FtpConnection connection, ProxySettings proxy) throws IOException {
		this.connection = connection;
		this.credentials = proxy;
		if (connection instanceof Socket) {
			// Only a Socket connection supplies a timeout. Otherwise timeout stays 0, and that
			// value is passed to every library connect.
			timeout = ((Socket) connection).getSoTimeout();
		}
	}

	public void attach(Session session) {
		session.transport = this;
	}

	/**
	 * A library session for the user over the connection given to connect; each later attempt
	 * (a second authentication method) gets a fresh connection from ConnectionFactory.
	 */
	public com.jcraft.jsch.Session open(String username) throws IOException {
		// The connection given to connect serves only the first open. Clearing it makes each later
		// call dial a new one through ConnectionFactory.
		final FtpConnection c = connection != null ? connection : ConnectionFactory.connect(credentials, timeout);
		connection = null;
		try {
			File knownHosts = new File(AppPaths.getConfigDir(), "known_hosts");
			// createNewFile leaves an existing file untouched, so known_hosts exists even on a
			// first run.
			knownHosts.createNewFile();
			jsch.setKnownHosts(knownHosts.getPath());
			com.jcraft.jsch.Session s = jsch.getSession(username, credentials.domain, credentials.defaultPort);
			// The library gets a Proxy whose connect does nothing. The SSH traffic runs over the
			// streams of the connection that is already open, instead of over a socket the library
			// would open itself.
			s.setProxy(new Proxy() {
				public void connect(SocketFactory factory, String host, int port, int timeout) {
				}

				public InputStream getInputStream() {
					try {
						return c.getInputStream();
					} catch (IOException e) {
						// Proxy methods cannot throw IOException, so the failure is rethrown
						// unchecked.
						throw new IllegalStateException(e);
					}
				}

				public OutputStream getOutputStream() {
					try {
						return c.getOutputStream();
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}

				public Socket getSocket() {
					return c instanceof Socket ? (Socket) c : null;
				}

				public void close() {
					try {
						c.close();
					} catch (IOException e) {
						// A failed close is only logged, so the session teardown goes on.
						log.debug(e);
					}
				}
			});
			// With "ask", an unknown or changed host key is put to the user instead of being
			// accepted or refused outright.
			s.setConfig("StrictHostKeyChecking", "ask");
			// The same comma-separated list is proposed for both directions. The names must be
			// ones the library knows.
			String ciphers = join(CipherCatalog.getNames());
			s.setConfig("cipher.s2c", ciphers);
			s.setConfig("cipher.c2s", ciphers);
			return s;
		} catch (JSchException e) {
			// Library errors surface as IOException, with the cause kept.
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Runs key exchange and authentication; on success the transport is connected. */
	public void start(com.jcraft.jsch.Session s) throws JSchException {
		// ssh and state 4 are set only after connect returns. A failed handshake leaves both as
		// they were, so terminate then disconnects nothing new.
		s.connect(timeout);
		ssh = s;
		stateHolder.state = 4;
		log.debug("SSH session: " + s.getServerVersion() + ", cipher " + s.getCipherAlgorithmS2C());
		if (cipherListener != null) {
			cipherListener.onCipherSelected(s.getCipherAlgorithmS2C());
		}
	}

	private static String join(List names) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			// ["a","b","c"] gives "a,b,c". An empty list gives "".
			buffer.append(i == 0 ? "" : ",").append(names.get(i));
		}
		return buffer.toString();
	}

	/** The user accepts or refuses a host key the known hosts do not hold; with no screen it is refused. */
	public static boolean acceptHostKey(String message) {
		// In a headless JVM showConfirmDialog would throw HeadlessException. The key is refused
		// and logged instead.
		if (GraphicsEnvironment.isHeadless()) {
			log.warn("Host key refused, no one to ask: " + message);
			return false;
		}
		// Only YES accepts. Closing the dialog counts as a refusal.
		return JOptionPane.showConfirmDialog(null, message, StringUtil.tran("Host key"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}

	/** Opens a port forward whose channel the request names. */
	public void send(ChannelRequest request) throws IOException {
		// Removed before connecting, so each pending forward is opened at most once.
		PortForward forward = (PortForward) pending.remove(new Integer(request.channelId));
		try {
			forward.jsch.connect(timeout);
		} catch (JSchException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void close() {
		terminate("Connection closed");
	}

	public void terminate(String reason) {
		if (ssh != null) {
			ssh.disconnect();
		}
		// State 5 and the event follow even without a session, so closing before start still marks
		// the transport disconnected.
		stateHolder.state = 5;
		if (events != null) {
			events.onEvent(reason);
		}
	}
}
