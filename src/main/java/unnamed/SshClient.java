package unnamed;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

/**
 * Holds one connection. connect creates the transport, session, router and auth handler, and
 * openSession and send require authState to equal 4 first.
 */
public class SshClient {

    /** The authentication state. */
    public int authState = 1;

    /** The session attached to the transport. */
    public Session session;

    /** Automatically reply to known authentication requirements. */
    public boolean autoReply = true;

    /** Connection timeout as milliseconds. */
    public int timeout = 60000;

    /** Sink for credentials. */
    public EventSink credentials = null;

    /* Stores messages that started in this client. */
    public Vector messages = new Vector();

    /* Mechanism for storing all messages that started here. */
    public EventAdapter messageCollector = new EventAdapter() {
        // This listener is attached to channels this client opens. It adds a message on open and
        // removes it on close, so messages holds only open messages.
        @Override
        public final void onOpen(Message2 message) {
            // Both callbacks lock the vector itself, so they exclude any other code that
            // synchronizes on messages.
            synchronized (messages) {
                messages.add(message);
            }
        }

        @Override
        public final void onClose(Message2 message) {
            synchronized (messages) {
                messages.remove(message);
            }
        }
    };

    /* Routes messages and opens channels. */
    public MessageRouter router;

    /* The Handler for the current authentication request. */
    public AuthHandler authHandler;

    /* The transport object used for this connection. */
    public Transport transport;

    /* Told the cipher the transport agrees on. */
    public CipherListener cipherListener;

    /* Port forward channels opened on this connection. */
    private Vector channels = new Vector();

    /** for Logging */
    static {
        LogFactory.getLog(SshClient.class);
    }

    /**
     * Resolve the true authentication state.
     *
     * @return true if the transport reports an authenticated state.
     */
    public final boolean isAuthenticated() {
        // With no transport or no state, status falls back to 5, which is neither accepted value,
        // so the result is false.
        StateHolder state = transport == null ? null : transport.stateHolder;
        int busy = state == null ? 5 : state.state;
        return busy == 4
               || busy == 3;
    }

    /**
     * Set credentials used during authentication. Can be set before
     * <code>authenticate</code> or <code>open</code>.
     *
     */
    public final void setCredentials(EventSink creds) {
        // Before connect the transport does not exist yet, so the
        // credentials are kept until then.
        if (transport != null) {
            // Once connected, both the transport and the session get the new sink. The credentials
            // field is left as it was, and a later connect would pass that older value.
            transport.setCredentials(creds);
            session.setCredentials(creds);
        } else {
            credentials = creds;
        }

    }

    /**
     * Gets the line separator to use in commands, text-based files, etc.
     * That is, this string is "\r\n" or "\n", depending upon the line
     * ending setting of the transport.
     *
     * @return the line separator.
     */
    public final String getLineSeparator() {
        // Reads the transport directly, so this must be called after connect.
        if (transport.lineEnding == 1) {
            return "\r\n";
        } else {
            return "\n";
        }
    }

    /**
     * Authenticate the user connected via the <code>open</code>
     * function. Authentication must complete sucessfully before other
     * operations can take place over these services.
     *
     * @param operation     the authentication method for this request.
     * @return the resulting authentication state.
     *
     * @throws IOException if an I/O error occurs.
     */
    public final int authenticate(Operation operation) throws IOException {
        // The result replaces authState, which openSession and send compare against 4.
        authState = session.run(operation, router);
        if (authState == 4 && autoReply) {
            authHandler.handle(transport.credentials);
        }
        return authState;
    }

    /**
     * Connect to a local or remote host.
     *
     * @param proxy       the proxy information.
     * @param options     configuration options.
     *
     * @throws UnknownHostException if the host could not be resolved.
     * @throws IOException if an I/O error occurs.
     */
    public final void connect(ProxySettings proxy, ConnectOptions options)
                throws UnknownHostException, IOException {

        // Credentials go to the transport before transport.connect, so a sink set before
        // connecting is in place while the transport connects.
        FtpConnection connection = ConnectionFactory.connect(proxy, timeout);
        transport = new Transport(options);

        transport.setCredentials(credentials);
        transport.cipherListener = cipherListener;
        transport.connect(connection, proxy);

        // The session is created only after the transport has connected and is then attached to
        // it. Each call replaces the router and auth handler.
        session = new Session();
        session.setCredentials(credentials);
        transport.attach(session);
        router = new MessageRouter();
        if (autoReply) {
            authHandler = new AuthHandler(router);
        }
    }

    /**
     * Close the transport.
     *
     * @throws IOException if an I/O error occurs.
     */
    public final void close() throws IOException {
        transport.close();
    }

    /**
     * Disconnect immediately and clean up resources.
     *
     */
    public final void disconnect() {
        // The router is shut down before the transport is terminated. The null checks let this run
        // before connect.
        if (router!=null) router.shutdown();
        if (transport!=null){
            transport.terminate("Terminating connection");
        }
    }

    /**
     * Request a session channel with default message listener.
     *
     * @return           the channel object.
     *
     * @throws IOException if an I/O error occurs.
     */
    public final Channel openSession() throws IOException {
        return openSession((MessageSink2)null);
    }

    /**
     * Request a session channel.
     *
     * @param listener   callback for processing channelnotifications.
     * 
     * @return           the channel object.
     *
     * @throws IOException if an I/O error occurs.
     */
    public final Channel openSession(MessageSink2 listener) throws IOException {
        // This checks the state recorded by authenticate, not the transport's current status.
        if (authState != 4) {
            throw new SftpException("Authentication has not been completed!");
        }

        Channel channel = new Channel();
        // messageCollector tracks this channel's messages. The caller's listener, which is null
        // from the no-argument overload, goes to router.open.
        channel.setListener(messageCollector);

        if(!router.open(channel, listener)) {
            throw new SftpException("The server refused to open a session");
        }

        return channel;
    }

    /**
     * Request a direct port forward.
     *
     * @param rhost    the target host.
     * @param rport    the target port.
     *
     */
    public final PortForward openPortForward(String rhost, int rport) throws IOException, FtpException {
        return openPortForward(rhost, rport, null);
    }

    /**
     * Request a direct port forward.
     *
     * @param rhost    the target host.
     * @param rport    the target port.
     * @param listener listens for events on the channel.
     *
     */
    public final PortForward openPortForward(String rhost, int rport, MessageSink2 listener)
            throws IOException, FtpException {

        // The channel is added to channels before its request is sent, and it stays there if send
        // throws.
        PortForward channel = new PortForward(this, rhost, rport, listener);
        channels.add(channel);

        ChannelRequest msg = new ChannelRequest(channel.channelId);
        transport.send(msg);

        return channel;
    }

    /**
     * Request a SFTP channel.
     *
     * @return the sftp channel.
     *
     * @throws IOException     if an IO error occurs.
     */
    public final SftpChannel openSftp(String subsystem, MessageSink2 listener)
            throws IOException {
        // Open the session
        openSession(listener);

        // Routed through send, which checks authState again.
        SftpChannel sftp = new SftpChannel();
        if(!send(sftp)) {
            throw new SftpException("The SFTP subsystem failed to start");
        }

        if(!sftp.isReady()) {
            throw new SftpException("The SFTP Subsystem could not be initialized");
        }

        return sftp;
    }

    public final void setCipherListener(CipherListener listener) {
        cipherListener = listener;
    }

    /**
     * Open the SFTP subsystem and a file-operation client over it.
     *
     * @param charset the charset of file names, or null.
     * @param flags   1 keeps file times (not used by the library's transfers).
     */
    public final SftpConnection openSftpClient(String charset, int flags) throws IOException {
        return new SftpConnection(openSftp("sftp", null), charset);
    }

    /**
     * Route a message through the router.
     */
    public final boolean send(Message2 message) throws IOException {
        if(authState != 4) {
            throw new SftpException("Authentication has not been completed!");
        }

        // messageCollector is passed along so routed messages are recorded in messages.
        return router.route(message, messageCollector);
    }

}
