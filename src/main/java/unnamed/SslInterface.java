/*
 * Builds one TLS client context from two JKS stores and wraps plain sockets in TLS with it: for
 * the FTP code through wrapSocket and for the HTTP client through the createSocket methods. Each
 * wrap runs the handshake, during which VerifyingTrustManager judges the server's chain, and then
 * checks the host name against the leaf certificate. Answers the user gives for this run are kept
 * in two sets shared by both checks, while an "Always Trust" answer is written to the trust store.
 * Each change to a store saves the store and calls reload, which rebuilds the context so that
 * later handshakes see the change.
 */
package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The program's TLS layer on JSSE: client sockets for FTPS (control and data) and for https. The key
 * store (clientcerts) holds the client certificates, the trust store (cacerts) the servers and CAs
 * the user trusts. Server certificates are checked by GlobalOptions.getVerifyServerCerts(): 0 allow
 * all, 1 default (a certificate nothing trusts is offered to the user), 2 strict (refused).
 */
public class SslInterface implements SecureProtocolSocketFactory
{
	private static Log log = LogFactory.getLog(SslInterface.class);

	// stores whose file could not be read; they must not be written over that file
	private static Map unreadableStores = Collections.synchronizedMap(new WeakHashMap());

	/**
	 * These say where each store is read and saved. keyStorePassword also unlocks the private
	 * keys: reload passes it to the key manager, and imports re-encrypt keys with it.
	 */
	private URL keyStoreUrl;
	private String keyStorePassword;
	private URL trustStoreUrl;
	private String trustStorePassword;

	/**
	 * All three are replaced as a group by reload.
	 */
	private KeyStore keyStore;
	private KeyStore trustStore;
	private SSLContext context;

	// certificates (SHA-1 fingerprints) and host names the user accepted for this run only
	private Set acceptedCertificates = new HashSet();
	/**
	 * Host names are stored in lower case, so checkHostName finds them whatever case the server
	 * name has.
	 */
	private Set acceptedHosts = new HashSet();

	public SslInterface(URL keyStore, String keyStorePassword, URL trustStore, String trustStorePassword)
	{
		this.keyStoreUrl = keyStore;
		this.keyStorePassword = keyStorePassword;
		this.trustStoreUrl = trustStore;
		this.trustStorePassword = trustStorePassword;
		// Builds the stores and the context before any socket can be wrapped.
		reload();
	}

	/**
	 * Reads both stores again and builds a new SSL context from them.
	 */
	public synchronized void reload()
	{
		// loadStore does not throw, so both fields are set even when a file cannot be read.
		keyStore = loadStore(keyStoreUrl, keyStorePassword);
		trustStore = loadStore(trustStoreUrl, trustStorePassword);
		try
		{
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, keyStorePassword.toCharArray());
			context = SSLContext.getInstance("TLS");
			// The trust store must be loaded first, because the VerifyingTrustManager constructor
			// reads it. A null SecureRandom lets JSSE pick its default.
			context.init(kmf.getKeyManagers(), new TrustManager[] { new VerifyingTrustManager() }, null);
		}
		catch (GeneralSecurityException e)
		{
			// When this fails, the context field keeps whatever value it had before.
			log.error(e);
		}
	}

	private static KeyStore loadStore(URL url, String password)
	{
		KeyStore store = null;
		try
		{
			store = KeyStore.getInstance("JKS");
			// Loading from null first creates an empty store. A null URL therefore yields an empty
			// store, and a failed read still leaves an object that the catch can mark.
			store.load(null, password.toCharArray());
			if (url != null)
			{
				InputStream in = url.openStream();
				try
				{
					store.load(in, password.toCharArray());
				}
				finally
				{
					in.close();
				}
			}
		}
		catch (Exception e)
		{
			log.error("Cannot load key store " + url + ": " + e);
			// store stays null only when getInstance fails, and null is then returned.
			if (store != null)
				unreadableStores.put(store, Boolean.TRUE);
		}
		return store;
	}

	private static void saveStore(KeyStore store, URL url, String password) throws IOException, GeneralSecurityException
	{
		File file;
		// The mark belongs to this store object, and saving it would replace the file's unread
		// entries with this store's contents. A reload that reads the file without error makes a
		// new, unmarked object.
		if (unreadableStores.containsKey(store))
			throw new IOException(StringUtil.tran("The key store cannot be written") + ": " + url);
		try
		{
			// Only file: URLs convert to a File; any other scheme ends in the catch below.
			file = new File(url.toURI());
		}
		catch (Exception e)
		{
			throw new IOException(StringUtil.tran("The key store cannot be written") + ": " + url);
		}
		// Opening the stream empties the file before store writes the entries.
		OutputStream out = new FileOutputStream(file);
		try
		{
			store.store(out, password.toCharArray());
		}
		finally
		{
			out.close();
		}
	}

	public KeyStore getTrustStore()
	{
		return trustStore;
	}

	public KeyStore getKeyStore()
	{
		return keyStore;
	}

	/**
	 * Stores the certificate in cacerts, so that it is trusted from now on.
	 */
	public synchronized void trustCertificate(X509Certificate cert) throws IOException, GeneralSecurityException
	{
		String alias = cert.getSubjectX500Principal().getName().toLowerCase();
		String unique = alias;
		// Repeated subjects get a numbered alias: if "cn=server" is taken, "cn=server (2)" is
		// tried, then "cn=server (3)", and so on.
		for (int i = 2; trustStore.containsAlias(unique); i++)
			unique = alias + " (" + i + ")";
		trustStore.setCertificateEntry(unique, cert);
		// Saving comes before reload so the rebuilt trust manager reads the new entry. If saving
		// throws, the entry exists only in the in-memory store, which the current context does not
		// read.
		saveStore(trustStore, trustStoreUrl, trustStorePassword);
		reload();
	}

	/**
	 * Copies every private key of a PKCS#12 (or JKS) file into clientcerts and returns how many
	 * were copied.
	 */
	public synchronized int importClientCertificates(File file, char[] password) throws IOException, GeneralSecurityException
	{
		// The type comes from the file name: "name.jks" is read as JKS, and anything else, such as
		// ".p12" or ".pfx", as PKCS12.
		KeyStore source = KeyStore.getInstance(file.getName().toLowerCase().endsWith(".jks") ? "JKS" : "PKCS12");
		InputStream in = new java.io.FileInputStream(file);
		try
		{
			source.load(in, password);
		}
		finally
		{
			in.close();
		}
		int count = 0;
		for (Enumeration e = source.aliases(); e.hasMoreElements();)
		{
			String alias = (String) e.nextElement();
			// Only private-key entries are copied and counted; certificate-only entries are
			// skipped. An alias already in clientcerts is overwritten by KeyStore.setKeyEntry.
			if (source.isKeyEntry(alias))
			{
				// The same password opened the file and now unlocks each key, which is
				// re-encrypted with keyStorePassword so that reload's key manager can read it.
				keyStore.setKeyEntry(alias, source.getKey(alias, password), keyStorePassword.toCharArray(),
						source.getCertificateChain(alias));
				count++;
			}
		}
		saveStore(keyStore, keyStoreUrl, keyStorePassword);
		reload();
		return count;
	}

	/**
	 * Removes an entry of cacerts (trusted) or clientcerts (client) and saves that store.
	 */
	public synchronized void removeEntry(boolean client, String alias) throws IOException, GeneralSecurityException
	{
		// The store, its URL and its password are chosen together from the one flag.
		KeyStore store = client ? keyStore : trustStore;
		store.deleteEntry(alias);
		saveStore(store, client ? keyStoreUrl : trustStoreUrl, client ? keyStorePassword : trustStorePassword);
		reload();
	}

	public String[] getSupportedCipherSuites()
	{
		return context.getSocketFactory().getSupportedCipherSuites();
	}

	/**
	 * Forgets the TLS sessions and the certificates and host names accepted for this run only.
	 */
	public synchronized void clearCache()
	{
		// Clearing the sets makes the next connection ask the user again. Invalidating the
		// sessions forces a full handshake, so the trust manager runs again instead of a session
		// being resumed.
		acceptedCertificates.clear();
		acceptedHosts.clear();
		SSLSessionContext sessions = context.getClientSessionContext();
		for (Enumeration e = sessions.getIds(); e.hasMoreElements();)
		{
			javax.net.ssl.SSLSession session = sessions.getSession((byte[]) e.nextElement());
			// An id can lose its session between getIds and getSession, which then returns null.
			if (session != null)
				session.invalidate();
		}
	}

	public Socket wrapSocket(SiteProfile site, Socket socket, boolean autoClose) throws IOException
	{
		return wrapSocket(site, socket, autoClose, null);
	}

	/**
	 * Starts TLS as the client on a connected socket (control or data connection of the site) and
	 * returns the secure socket once the server's certificate and host name are accepted.
	 */
	public Socket wrapSocket(SiteProfile site, Socket socket, boolean autoClose, MessageSink status) throws IOException
	{
		// The site's host name is what the certificate is checked against. Without a site, the
		// text IP address is used, which matchesHost compares with IP-address alternative names.
		String host = site != null ? site.getHost() : socket.getInetAddress().getHostAddress();
		return wrap(socket, host, socket.getPort(), autoClose, new SslHandshakeListener(status, site));
	}

	private Socket wrap(Socket socket, String host, int port, boolean autoClose, SslHandshakeListener listener) throws IOException
	{
		SSLSocket ssl;
		synchronized (this)
		{
			// Holding the lock keeps reload from swapping the context during the call. With
			// autoClose, closing the TLS socket also closes the plain one.
			ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, autoClose);
		}
		ssl.setUseClientMode(true);
		GlobalOptions options = GlobalOptions.getInstance();
		// The user's cipher list is filtered to what this socket supports, keeping the user's
		// order: with [A, B] and only B supported, B alone is enabled.
		if (options.sslTlsEnabled && options.sslTlsCiphers != null && !options.sslTlsCiphers.isEmpty())
		{
			List supported = java.util.Arrays.asList(ssl.getSupportedCipherSuites());
			List chosen = new ArrayList();
			for (Iterator i = options.sslTlsCiphers.iterator(); i.hasNext();)
			{
				Object suite = i.next();
				if (supported.contains(suite))
					chosen.add(suite);
			}
			ssl.setEnabledCipherSuites((String[]) chosen.toArray(new String[chosen.size()]));
		}
		// Added before startHandshake so the listener sees this handshake.
		ssl.addHandshakeCompletedListener(listener);
		try
		{
			// The trust manager runs inside startHandshake. The host-name check follows on the
			// leaf certificate at index 0.
			ssl.startHandshake();
			checkHostName(host, (X509Certificate) ssl.getSession().getPeerCertificates()[0]);
		}
		catch (IOException e)
		{
			// A failed trust or name check closes the socket, and with autoClose the plain socket
			// as well.
			ssl.close();
			throw e;
		}
		return ssl;
	}

	/**
	 * The host must be named by the certificate (subject alternative names, else the common name,
	 * with a leading "*." wildcard), or be one of the extra allowed host names.
	 */
	private void checkHostName(String host, X509Certificate cert) throws IOException
	{
		int mode = GlobalOptions.getInstance().getVerifyServerCerts();
		// Mode 0 skips the name check, as does a missing host.
		if (mode == 0 || host == null || matchesHost(host, cert))
			return;
		List allowed = FileAssociations.getAllowedHosts();
		// The allowed-hosts list is shared, so it is locked while iterated. Its entries are
		// trimmed and compared without case.
		synchronized (allowed)
		{
			for (Iterator i = allowed.iterator(); i.hasNext();)
				if (host.equalsIgnoreCase(((String) i.next()).trim()))
					return;
		}
		// In mode 1 a host the user accepted is asked about once per run. Mode 2 goes straight to
		// the exception.
		if (mode == 1)
		{
			synchronized (this)
			{
				if (acceptedHosts.contains(host.toLowerCase()))
					return;
			}
			String text = StringUtil.tran("The host name does not match the server certificate") + ": " + host + "\n\n" + describe(cert);
			// Without the "Always" choice, ask returns only ONCE or REJECT.
			if (ask(text, false) != REJECT)
			{
				synchronized (this)
				{
					acceptedHosts.add(host.toLowerCase());
				}
				return;
			}
		}
		// SSLPeerUnverifiedException is an IOException, so wrap closes the socket on it.
		throw new SSLPeerUnverifiedException(StringUtil.tran("The host name does not match the server certificate") + ": " + host);
	}

	static boolean matchesHost(String host, X509Certificate cert)
	{
		List names = new ArrayList();
		try
		{
			Collection alt = cert.getSubjectAlternativeNames();
			if (alt != null)
				for (Iterator i = alt.iterator(); i.hasNext();)
				{
					List entry = (List) i.next();
					int type = ((Integer) entry.get(0)).intValue();
					// Each entry is a list of a type number and a value.
					if (type == 2 || type == 7) // DNS name, IP address
						names.add(entry.get(1));
				}
		}
		catch (CertificateException e)
		{
			log.debug(e);
		}
		// The subject's common name is used only when the certificate has no DNS or IP alternative
		// names.
		if (names.isEmpty())
		{
			String cn = commonName(cert.getSubjectX500Principal().getName());
			if (cn != null)
				names.add(cn);
		}
		for (Iterator i = names.iterator(); i.hasNext();)
		{
			String name = ((String) i.next()).toLowerCase();
			String h = host.toLowerCase();
			if (name.equals(h))
				return true;
			if (name.startsWith("*.") && h.indexOf('.') > 0 && h.substring(h.indexOf('.')).equals(name.substring(1)))
				return true;
		}
		return false;
	}

	private static String commonName(String dn)
	{
		try
		{
			javax.naming.ldap.LdapName name = new javax.naming.ldap.LdapName(dn);
			// LdapName counts from the right, so walking down from the top index takes the
			// leftmost CN first: "CN=a,CN=b,O=c" gives "a". A parse failure or a name without CN
			// gives null.
			for (int i = name.size() - 1; i >= 0; i--)
			{
				javax.naming.ldap.Rdn rdn = (javax.naming.ldap.Rdn) name.getRdns().get(i);
				if (rdn.getType().equalsIgnoreCase("CN"))
					return rdn.getValue().toString();
			}
		}
		catch (Exception e)
		{
			log.debug(e);
		}
		return null;
	}

	/**
	 * What a user is shown of a certificate: subject, issuer, validity, serial and fingerprints.
	 */
	public static String describe(X509Certificate cert)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(StringUtil.tran("Subject")).append(": ").append(cert.getSubjectX500Principal().getName()).append('\n');
		sb.append(StringUtil.tran("Issuer")).append(": ").append(cert.getIssuerX500Principal().getName()).append('\n');
		sb.append(StringUtil.tran("Valid from")).append(": ").append(cert.getNotBefore()).append('\n');
		sb.append(StringUtil.tran("Valid until")).append(": ").append(cert.getNotAfter()).append('\n');
		// The serial number is shown in hexadecimal.
		sb.append(StringUtil.tran("Serial number")).append(": ").append(cert.getSerialNumber().toString(16)).append('\n');
		try
		{
			sb.append("SHA-1: ").append(fingerprint(cert, "SHA-1")).append('\n');
			sb.append("SHA-256: ").append(fingerprint(cert, "SHA-256")).append('\n');
			List usages = cert.getExtendedKeyUsage();
			if (usages != null)
				for (Iterator i = usages.iterator(); i.hasNext();)
				{
					// Usages that TextFormatter.format maps to null are left out.
					String usage = TextFormatter.format((String) i.next());
					if (usage != null)
						sb.append(StringUtil.tran("Usage")).append(": ").append(usage).append('\n');
				}
		}
		catch (GeneralSecurityException e)
		{
			log.debug(e);
		}
		return sb.toString();
	}

	static String fingerprint(X509Certificate cert, String algorithm) throws GeneralSecurityException
	{
		// The digest covers the DER encoding. Setting bit 8 and dropping the first hex digit keeps
		// a leading zero: byte 0x0A becomes "10a", then "0a", then "0A". SHA-1 gives 20 pairs
		// joined by colons.
		byte[] digest = MessageDigest.getInstance(algorithm).digest(cert.getEncoded());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++)
		{
			if (i > 0)
				sb.append(':');
			sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * ALWAYS and ONCE equal the button indexes of the three-choice dialog, so ask can return that
	 * answer unchanged.
	 */
	private static final int ALWAYS = 0;
	private static final int ONCE = 1;
	private static final int REJECT = 2;

	/**
	 * Asks the user about a server; without a display the answer is reject.
	 */
	private static int ask(String text, boolean offerAlways)
	{
		if (GraphicsEnvironment.isHeadless())
			return REJECT;
		JTextArea area = new JTextArea(text, 12, 60);
		area.setEditable(false);
		String[] choices = offerAlways
				? new String[] { StringUtil.tran("Always Trust"), StringUtil.tran("Trust for this Session"), StringUtil.tran("Reject") }
				: new String[] { StringUtil.tran("Trust for this Session"), StringUtil.tran("Reject") };
		// Reject is the default button. Closing the dialog returns -1, which counts as reject like
		// the last button does.
		int answer = JOptionPane.showOptionDialog(AppContext.getInstance().mainFrame, new JScrollPane(area),
				StringUtil.tran("Verify Server Certificate"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
				choices, choices[choices.length - 1]);
		if (answer < 0 || answer == choices.length - 1)
			return REJECT;
		// In the two-choice dialog, index 0 is "Trust for this Session".
		return offerAlways ? answer : ONCE;
	}

	/**
	 * Checks the server's chain by the verify mode: against cacerts first, then the Java runtime's
	 * own CAs; in the default mode what neither trusts is offered to the user.
	 */
	final class VerifyingTrustManager implements X509TrustManager
	{
		/**
		 * own trusts only cacerts; runtime, built from a null store, trusts the Java runtime's
		 * default CAs. firstX509 returns null when a factory gives no X509 manager.
		 */
		private X509TrustManager own;
		private X509TrustManager runtime;

		VerifyingTrustManager() throws GeneralSecurityException
		{
			own = firstX509(trustStore);
			runtime = firstX509(null);
		}

		private X509TrustManager firstX509(KeyStore store) throws GeneralSecurityException
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			TrustManager[] managers = tmf.getTrustManagers();
			for (int i = 0; i < managers.length; i++)
				if (managers[i] instanceof X509TrustManager)
					return (X509TrustManager) managers[i];
			return null;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			// The context is only used for client sockets, so client chains are never accepted.
			throw new CertificateException("Client side only");
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			int mode = GlobalOptions.getInstance().getVerifyServerCerts();
			if (mode == 0)
				return;
			try
			{
				own.checkServerTrusted(chain, authType);
				return;
			}
			catch (Exception e)
			{
				// an empty cacerts fails with a RuntimeException (no trust anchors)
				log.debug(e);
			}
			try
			{
				runtime.checkServerTrusted(chain, authType);
				return;
			}
			catch (Exception e)
			{
				log.debug(e);
			}
			// Mode 2 skips the question and throws below.
			if (mode == 1)
			{
				String print;
				try
				{
					// The user's answer is remembered by the SHA-1 fingerprint of the leaf
					// certificate.
					print = fingerprint(chain[0], "SHA-1");
				}
				catch (GeneralSecurityException e)
				{
					throw new CertificateException(e.getMessage());
				}
				// The lock is the outer instance, as in clearCache and checkHostName, because all
				// three use the same sets.
				synchronized (SslInterface.this)
				{
					if (acceptedCertificates.contains(print))
						return;
				}
				String text = StringUtil.tran("The server certificate is not trusted") + "\n\n" + describe(chain[0]);
				// ask blocks the handshaking thread until the user answers.
				int answer = ask(text, true);
				if (answer == ALWAYS)
				{
					try
					{
						// trustCertificate saves the store and rebuilds the context for later
						// handshakes; the handshake in progress keeps this manager. If that
						// throws, ALWAYS is still not REJECT, so the fingerprint is kept for this
						// run below.
						trustCertificate(chain[0]);
						return; // trusted through cacerts from now on, so a removal there counts
					}
					catch (Exception e)
					{
						log.error(e);
					}
				}
				if (answer != REJECT)
				{
					synchronized (SslInterface.this)
					{
						acceptedCertificates.add(print);
					}
					return;
				}
			}
			throw new CertificateException(StringUtil.tran("The server certificate is not trusted") + ": "
					+ chain[0].getSubjectX500Principal().getName());
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			// Only cacerts issuers are reported as accepted, not the runtime's CAs.
			return own.getAcceptedIssuers();
		}
	}

	// the https socket factory of the HTTP client (WebDAV, S3)

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException
	{
		// Each HTTP-client variant connects a plain socket and wraps it with autoClose on, so
		// closing the TLS socket closes both. The wrap has no status sink or site, and the given
		// host name is checked against the certificate.
		Socket socket = new Socket(host, port, localAddress, localPort);
		return createSocket(socket, host, port, true);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException
	{
		// A missing params object or a timeout of 0 lets connect wait without limit. A local port
		// of 0 leaves the choice of port to the system.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		Socket socket = new Socket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		try
		{
			socket.connect(new InetSocketAddress(host, port), timeout);
		}
		catch (java.net.SocketTimeoutException e)
		{
			socket.close();
			// The HTTP client expects a ConnectTimeoutException for a connect timeout, so the
			// socket timeout is converted to one after closing the socket.
			throw new ConnectTimeoutException(e.getMessage());
		}
		return createSocket(socket, host, port, true);
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		return createSocket(new Socket(host, port), host, port, true);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
	{
		return wrap(socket, host, port, autoClose, new SslHandshakeListener(null, null));
	}
}
