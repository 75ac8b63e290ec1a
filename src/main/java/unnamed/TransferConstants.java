/*
 * Runs one FTP or FTPS session on a single commons-net client. connect must succeed first: it
 * opens the control socket, negotiates TLS for protocols 2-4, logs in, picks a listing parser and
 * sets binary type, and every later operation checks isLoggedIn. Each upload, download and listing
 * sends TYPE only when it changes, chooses active or passive mode, may announce the command with
 * PRET, and reads its final reply in completeTransfer, which sends ABOR instead when progress was
 * canceled. Uploads and downloads stream through copy, which converts line ends for ASCII. The
 * resume flag and restart offset last for one transfer. copyFile joins two instances for a
 * transfer between servers.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.BufferedWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPReply;

import resources.bundle.StringUtil;

/**
 * The FTP client of protocols 1-4, handed on to commons-net. The control connection comes from
 * ConnectionFactory (so proxies apply); data connections are PASV or PORT by connectionMode.
 * Listings are read with the tree's parsers for the site's server type (or the SYST reply).
 */
public final class TransferConstants implements WebDavSession {
    private static final Log log = LogFactory.getLog(TransferConstants.class);

    /**
     * Chunk size of copy and of StreamEntity.writeTo; progress is updated once per chunk read.
     */
    public static final int BUFFER_SIZE = 16384;
    /** The line end of ASCII data on the wire (CRLF). */
    public static final byte[] LINE_ENDING_BYTES = {13, 10};

    /** Connect PASV data connections to the control connection's host, whatever PASV names. */
    public boolean useFirewall = false;
    /** The server type for listings; null asks the server (SYST). */
    public Encoding encoding = null;
    /**
     * Read by applyMode before each data command, and by pret, which announces commands only in
     * passive mode.
     */
    public ConnectionMode connectionMode = ConnectionMode.PASSIVE;

    /**
     * One client is reused across sessions; connect refuses to run while it is still connected, so
     * failed connects must disconnect it through resetSession.
     */
    private final Control ftp = new Control();
    /**
     * Shared by copy, which starts, updates and finishes it, by completeTransfer, which checks it
     * for cancellation, and by cancelTransfer.
     */
    private final TransferProgress progress = new TransferProgress();
    private SiteProfile site;
    private MessageSink status;
    /**
     * Handed to the parser only in connect, so a later setLocale takes effect at the next connect.
     */
    private Locale locale = Locale.US;
    /**
     * Milliseconds; 0 means sockets wait without limit.
     */
    private int timeout = 0;
    private TransferMode transferMode = TransferMode.binaryMode;
    /**
     * The last TYPE the server accepted. It is null until connect sets "I" after its binary TYPE,
     * so the first sendType always goes out.
     */
    private String typeSent = null;
    private boolean autoDetect = false;
    /**
     * Set by enableResume and cleared at the end of every upload and download, so it applies to
     * one transfer only.
     */
    private boolean resume = false;
    /**
     * True only between a successful login and disconnect, logout or resetSession; isLoggedIn also
     * needs the socket to be connected.
     */
    private boolean loggedIn = false;
    /**
     * The local line end; ASCII uploads replace it with CRLF and ASCII downloads replace CRLF with
     * it.
     */
    private String lineSeparator = "\n";
    /**
     * Used for commands and replies, and to decode listing lines in listNames.
     */
    private String controlEncoding = "UTF-8";
    /**
     * Built during connect, after login, from the server type.
     */
    private ValueParser parser;

    /** commons-net's client, opened on a socket the program made. */
    private static final class Control extends FTPClient {
        /** FTPS (protocols 2-4): TLS on the control connection, and on data connections after PROT P. */
        SslInterface tls;
        /**
         * tlsSite and tlsStatus are passed to every wrapSocket call.
         */
        SiteProfile tlsSite;
        MessageSink tlsStatus;
        /**
         * Set only after PBSZ and PROT P have been accepted, so any data connection opened before
         * then stays plain.
         */
        boolean protectData;

        /**
         * Takes a socket that is already connected (from ConnectionFactory) in place of
         * commons-net's own connect.
         */
        void open(Socket socket) throws IOException {
            _socket_ = socket;
            if (tls != null && tlsSite.protocol == 2) {
                // implicit FTPS: TLS before the greeting
                _socket_ = tls.wrapSocket(tlsSite, socket, true, tlsStatus);
            }
            // Builds the control reader and writer on _socket_ and reads the greeting, so for
            // implicit FTPS it must run after the wrap.
            _connectAction_();
        }

        /** Explicit FTPS: AUTH SSL or AUTH TLS, then TLS on the open control connection. */
        boolean startTls(String mechanism) throws IOException {
            int code = sendCommand("AUTH", mechanism);
            // 234 and 334 are the acceptance codes for AUTH. Any other reply leaves the connection
            // plain, and connect then fails through check.
            if (code != 234 && code != 334) {
                return false;
            }
            _socket_ = tls.wrapSocket(tlsSite, _socket_, true, tlsStatus);
            // The reader and writer that _connectAction_ built still point at the plain streams,
            // so they are rebuilt over the TLS socket. Without this, commands would still be sent
            // unencrypted.
            _input_ = _socket_.getInputStream();
            _output_ = _socket_.getOutputStream();
            _controlInput_ = new BufferedReader(new InputStreamReader(_input_, getControlEncoding()));
            _controlOutput_ = new BufferedWriter(new OutputStreamWriter(_output_, getControlEncoding()));
            return true;
        }

        protected Socket _openDataConnection_(String command, String arg) throws IOException {
            // The data socket is wrapped only after commons-net has opened it, whether it
            // connected for PASV or accepted for PORT.
            Socket socket = super._openDataConnection_(command, arg);
            if (socket != null && protectData) {
                socket = tls.wrapSocket(tlsSite, socket, true, tlsStatus);
            }
            return socket;
        }

        /**
         * Exposes the protected opener so that listNames gets the raw socket while the final reply
         * is left to completeTransfer.
         */
        Socket openData(FTPCmd cmd, String arg) throws IOException {
            return _openDataConnection_(cmd, arg);
        }
    }

    public TransferConstants() {
        // Echoes the command and reply dialogue to the status sink, if one is set. A sent "PASS
        // secret" is shown as "---> PASS ********".
        ftp.addProtocolCommandListener(new ProtocolCommandListener() {
            public void protocolCommandSent(ProtocolCommandEvent e) {
                if (status != null) {
                    String m = e.getMessage().trim();
                    status.info("---> " + (m.startsWith("PASS ") ? "PASS ********" : m));
                }
            }

            public void protocolReplyReceived(ProtocolCommandEvent e) {
                if (status != null) {
                    status.info(e.getMessage().trim());
                }
            }
        });
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setPortRange(int from, int to) {
        ftp.setActivePortRange(from, to);
    }

    /** The address sent in PORT commands. */
    public void setHost(String address) {
        // An address that cannot be resolved is only logged, and the earlier PORT address stays in
        // force.
        try {
            ftp.setActiveExternalIPAddress(address);
        } catch (UnknownHostException e) {
            log.warn(e);
        }
    }

    public void addTimedListener(LockScope owner, long millis) {
        progress.listener = owner;
        progress.interval = millis;
    }

    public void addListener(LockScope owner) {
        progress.listener = owner;
    }

    public void setAutoDetectTransferType(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }

    /**
     * The steps run in order: timeouts, TLS setup, socket and greeting, AUTH/PBSZ/PROT, login,
     * parser, TYPE I. Every failure after the socket opens goes through resetSession, so the next
     * connect is not refused as already connected.
     */
    public void connect() throws IOException, FtpException {
        if (ftp.isConnected()) {
            throw new FtpException("The client is already connected.");
        }
        ftp.setControlEncoding(controlEncoding);
        ftp.setDefaultTimeout(timeout);
        ftp.setDataTimeout(Duration.ofMillis(timeout));
        if (useFirewall) {
            // For PASV replies that name an unreachable address, data connections go to the host
            // of the control connection instead.
            ftp.setPassiveNatWorkaroundStrategy(host -> ftp.getRemoteAddress().getHostAddress());
        }
        // Protocol 2 is implicit TLS; 3 and 4 upgrade the plain connection with AUTH.
        boolean secure = site.protocol >= 2 && site.protocol <= 4;
        ftp.tls = secure ? GlobalOptions.getInstance().getSslInterface() : null;
        ftp.tlsSite = site;
        ftp.tlsStatus = status;
        ftp.protectData = false;
        // Fails before any socket is opened.
        if (secure && ftp.tls == null) {
            throw new FtpException(StringUtil.tran("Failed to initialize the SSL interface"));
        }
        ftp.open((Socket) ConnectionFactory.connect(site.getProxy(), timeout));
        // A greeting that is not 2xx, such as 421, closes the connection and is thrown as the
        // reply text.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = reply();
            resetSession();
            throw new FtpException(reply);
        }
        if (secure) {
            try {
                // protocol 3 AUTH SSL, 4 AUTH TLS; then a protected data channel for all three
                if (site.protocol != 2) {
                    check(ftp.startTls(site.protocol == 3 ? "SSL" : "TLS"));
                }
                // PBSZ 0 must come before PROT P. Only when both are accepted does protectData
                // turn on for later data connections.
                check(FTPReply.isPositiveCompletion(ftp.sendCommand("PBSZ", "0")));
                check(FTPReply.isPositiveCompletion(ftp.sendCommand("PROT", "P")));
            } catch (FtpException e) {
                resetSession();
                throw e;
            } catch (IOException e) {
                resetSession();
                throw e;
            }
            ftp.protectData = true;
        }
        String user = site.getName();
        String password = site.getNonEmptyPassword();
        if (site.anonymous) {
            user = "anonymous";
            password = "anonymous@";
        }
        // A null password is sent as an empty one.
        if (!ftp.login(user, password == null ? "" : password)) {
            String reply = reply();
            resetSession();
            throw new FtpException(reply);
        }
        loggedIn = true;
        // The server type is the configured encoding's name, else the SYST reply, else UNIX when
        // SYST fails. A type the parser rejects also falls back to UNIX.
        String key = encoding != null ? encoding.getName() : null;
        if (key == null) {
            try {
                key = ftp.getSystemType();
            } catch (IOException e) {
                key = "UNIX";
            }
        }
        try {
            parser = new UnixListParser(key);
        } catch (FtpException e) {
            parser = new UnixListParser("UNIX");
        }
        parser.setLocale(locale);
        // commons-net keeps its streams raw; ASCII line ends are converted here
        check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
        // Records the type just accepted so that sendType skips a redundant TYPE I.
        typeSent = "I";
    }

    public long getFileSize(String remoteName) throws IOException, FtpException {
        checkLoggedIn();
        // some servers refuse SIZE in ASCII mode
        sendType("I");
        String size = ftp.getSize(remoteName);
        // The value is null when the server refuses SIZE. A reply such as " 1024" parses to 1024
        // after trimming.
        if (size == null) {
            throw new FtpException(reply());
        }
        try {
            return Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            throw new FtpException(reply());
        }
    }

    public void setTimeout(int t) throws IOException, FtpException {
        // The default timeout applies to the next connect; setSoTimeout changes the open socket
        // only when there is one.
        timeout = t;
        ftp.setDefaultTimeout(t);
        ftp.setDataTimeout(Duration.ofMillis(t));
        if (ftp.isConnected()) {
            ftp.setSoTimeout(t);
        }
    }

    public void setTransferMode(TransferMode mode) throws IOException, FtpException {
        transferMode = mode;
        // Before login the mode is only stored; applyType reads it on every transfer anyway.
        if (loggedIn) {
            sendType(mode == TransferMode.asciiMode ? "A" : "I");
        }
    }

    public void enableResume() throws FtpException {
        // Byte offsets would not line up in ASCII, because copy changes line ends and so local and
        // remote sizes differ.
        if (transferMode == TransferMode.asciiMode) {
            throw new FtpException("Resume is not supported in ASCII mode.");
        }
        resume = true;
    }

    public void setConnectionSettings(SiteProfile profile) throws IOException, FtpException {
        site = profile;
    }

    public SiteProfile getConnectionSettings() {
        return site;
    }

    public int getTimeout() {
        return timeout;
    }

    public void cancelTransfer() {
        progress.cancel();
    }

    public void uploadFile(FileEntry3 entry, String remoteName, boolean append) throws IOException, FtpException {
        checkLoggedIn();
        boolean ascii = applyType(remoteName);
        long offset = 0;
        // When resuming, the remote size is the offset; if SIZE fails, the whole file is sent from
        // 0.
        if (resume && !ascii) {
            try {
                offset = getFileSize(remoteName);
            } catch (FtpException e) {
                offset = 0;
            }
            sendType("I");
        }
        InputStream in = entry.openInput();
        try {
            long skipped = 0;
            // skip may skip fewer bytes than asked, so it loops; it stops when skip makes no
            // progress.
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            applyMode();
            // APPE is used only for an append with no resume offset. append with offset 500 sends
            // STOR with REST 500.
            pret((append && offset == 0 ? "APPE " : "STOR ") + remoteName);
            ftp.setRestartOffset(offset);
            OutputStream out = append && offset == 0 ? ftp.appendFileStream(remoteName) : ftp.storeFileStream(remoteName);
            // A null stream means the server refused the command; its reply is thrown.
            if (out == null) {
                throw new FtpException(reply());
            }
            // Progress counts from the offset. A 1000-byte file resumed at 400 reports 400 up to
            // 1000.
            copy(in, out, ascii ? lineSeparator.getBytes() : null, ascii ? LINE_ENDING_BYTES : null, offset);
            completeTransfer();
        } finally {
            in.close();
            // Clearing the flag and the restart offset here keeps a later command from sending
            // REST.
            resume = false;
            ftp.setRestartOffset(0);
        }
    }

    public void downloadFile(String localPath, String remoteName) throws IOException, FtpException {
        checkLoggedIn();
        File file = new File(localPath);
        if (file.isDirectory()) {
            // A directory target takes the remote base name: "/tmp" with "pub/a.txt" gives
            // /tmp/a.txt, and a name without '/' is used whole.
            file = new File(file, remoteName.substring(remoteName.lastIndexOf('/') + 1));
        }
        boolean ascii = applyType(remoteName);
        // Resuming appends to the local file from its current length; without resume the file is
        // truncated.
        long offset = resume && !ascii && file.exists() ? file.length() : 0;
        applyMode();
        pret("RETR " + remoteName);
        ftp.setRestartOffset(offset);
        try {
            InputStream in = ftp.retrieveFileStream(remoteName);
            if (in == null) {
                throw new FtpException(reply());
            }
            // The local file is opened only after RETR is accepted, so a refused download leaves
            // an existing file untouched.
            OutputStream out = new FileOutputStream(file, offset > 0);
            try {
                copy(in, out, ascii ? LINE_ENDING_BYTES : null, ascii ? lineSeparator.getBytes() : null, offset);
            } finally {
                out.close();
            }
            completeTransfer();
        } finally {
            resume = false;
            ftp.setRestartOffset(0);
        }
    }

    public FileEntry[] listFiles(String pathName) throws IOException, FtpException, ParseException {
        String[] lines = listNames(pathName, true);
        List entries = new ArrayList();
        for (int i = 0; i < lines.length; i++) {
            FileEntry e = parser.parse(lines[i]);
            // Lines for which the parser returns null are dropped, and so are the "." and ".."
            // entries.
            if (e != null && !".".equals(e.getPath()) && !"..".equals(e.getPath())) {
                entries.add(e);
            }
        }
        return (FileEntry[]) entries.toArray(new FileEntry[entries.size()]);
    }

    /** The lines of LIST (or NLST when <code>files</code> is false) for the path, or the current directory. */
    public String[] listNames(String pathName, boolean files) throws IOException, FtpException {
        checkLoggedIn();
        applyMode();
        FTPCmd cmd = files ? FTPCmd.LIST : FTPCmd.NLST;
        // A null path sends the bare command and lists the current directory.
        pret(cmd.getCommand() + (pathName == null ? "" : " " + pathName));
        Socket data = ftp.openData(cmd, pathName);
        if (data == null) {
            throw new FtpException(reply());
        }
        List lines = new ArrayList();
        // Listing lines are decoded with the control encoding, and empty lines are skipped.
        BufferedReader reader = new BufferedReader(new InputStreamReader(data.getInputStream(), controlEncoding));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            reader.close();
            // The data socket is closed before completeTransfer reads the final reply of the
            // listing.
            data.close();
        }
        completeTransfer();
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    public boolean isResuming() {
        return resume;
    }

    public void removeDirectory(String dir) throws IOException, FtpException {
        checkLoggedIn();
        check(ftp.removeDirectory(dir));
    }

    public void renameFile(String from, String to) throws IOException, FtpException {
        checkLoggedIn();
        check(ftp.rename(from, to));
    }

    public void deleteFile(String remote) throws IOException, FtpException {
        checkLoggedIn();
        check(ftp.deleteFile(remote));
    }

    public void createDirectory(String dir, String permission) throws IOException, FtpException {
        checkLoggedIn();
        check(ftp.makeDirectory(dir));
        if (permission != null) {
            // The new directory's mode is applied afterwards with SITE CHMOD, using the
            // ChannelHandler's description.
            setPermissions(dir, new ChannelHandler(permission));
        }
    }

    public void changeDirectory(String remoteName) throws IOException, FtpException {
        checkLoggedIn();
        check(ftp.changeWorkingDirectory(remoteName));
    }

    public String getWorkingDirectory() throws IOException, FtpException {
        checkLoggedIn();
        String dir = ftp.printWorkingDirectory();
        if (dir == null) {
            throw new FtpException(reply());
        }
        return dir;
    }

    public void disconnect() throws IOException, FtpException {
        // The flag is cleared first, so isLoggedIn is false even if disconnect throws.
        loggedIn = false;
        ftp.disconnect();
    }

    public void sendKeepAlive() throws IOException, FtpException {
        checkLoggedIn();
        check(ftp.sendNoOp());
    }

    public void setLineSeparator(String eol) {
        lineSeparator = eol;
    }

    public void logout() throws IOException, FtpException {
        checkLoggedIn();
        boolean ok = ftp.logout();
        // The flag is cleared even when QUIT is refused, and only then is the refusal thrown.
        loggedIn = false;
        check(ok);
    }

    public void clearResume() {
        resume = false;
    }

    /**
     * Drops the connection without QUIT; connect uses it to clean up after failures.
     */
    public void resetSession() throws IOException, FtpException {
        loggedIn = false;
        if (ftp.isConnected()) {
            ftp.disconnect();
        }
    }

    public void setStatusCallback(MessageSink status) {
        this.status = status;
    }

    /**
     * Site to site (FXP): the target server listens (PASV), this server sends to it (PORT, RETR);
     * RETR goes first, as a target may answer STOR only once the data connection is open.
     * With <code>seekEnd</code> and a byte count, the source starts there (REST) and the target
     * appends. A target that refuses has the source's transfer aborted and its replies read first.
     */
    public void copyFile(String remotePath, WebDavSession session, String remoteName, boolean seekEnd, long bytesTransferred) throws IOException, FtpException {
        checkLoggedIn();
        if (!(session instanceof TransferConstants)) {
            throw new FtpException("Operation not supported");
        }
        TransferConstants target = (TransferConstants) session;
        target.checkLoggedIn();
        // The type comes from this session's settings and is applied to both servers.
        boolean ascii = applyType(remotePath);
        target.sendType(ascii ? "A" : "I");
        // Appending needs resume with a byte count and binary data; otherwise the target file is
        // stored whole.
        boolean append = seekEnd && bytesTransferred > 0 && !ascii;
        try {
            target.check(target.ftp.enterRemotePassiveMode());
            // The host and port from the target's PASV reply become the source's PORT address.
            check(ftp.enterRemoteActiveMode(InetAddress.getByName(target.ftp.getPassiveHost()), target.ftp.getPassivePort()));
            if (append) {
                // REST is answered with 350, an intermediate reply, rather than a completion.
                check(FTPReply.isPositiveIntermediate(ftp.sendCommand("REST", String.valueOf(bytesTransferred))));
            }
            check(ftp.remoteRetrieve(remotePath));
            if (!(append ? target.ftp.remoteAppend(remoteName) : target.ftp.remoteStore(remoteName))) {
                FtpException refused = new FtpException(target.reply());
                ftp.abort(); // reads the RETR's reply; the ABOR's follows
                ftp.getReply();
                throw refused;
            }
            // Reads each server's final transfer reply, the source's first.
            check(ftp.completePendingCommand());
            target.check(target.ftp.completePendingCommand());
        } finally {
            // Both clients leave remote mode, whether the transfer succeeded or failed; applyMode
            // sets the mode again before the next transfer.
            ftp.enterLocalPassiveMode();
            target.ftp.enterLocalPassiveMode();
        }
    }

    /** Sends a raw command; a refusal (4xx, 5xx) is thrown with the reply. */
    public String executeCommand(String command) throws FtpException, IOException {
        checkLoggedIn();
        int code = ftp.sendCommand(command);
        String reply = reply();
        // Codes below 400, including 1xx and 3xx, are returned as the reply text; for example,
        // SITE HELP answered with 214 returns that text.
        if (code >= 400) {
            throw new FtpException(reply);
        }
        return reply;
    }

    public void setPermissions(String fileId, TableDataSource props) throws IOException, FtpException {
        checkLoggedIn();
        // For example, SITE CHMOD 755 dir.
        check(ftp.sendSiteCommand("CHMOD " + props.getDescription() + " " + fileId));
    }

    /** The FEAT lines (e.g. "UTF8", "PRET"); none when the server has no FEAT. */
    public String[] getServerExtensions() throws IOException, FtpException {
        checkLoggedIn();
        if (!ftp.features()) {
            return new String[0];
        }
        String[] lines = ftp.getReplyStrings();
        List features = new ArrayList();
        // The first line ("211-Features:") and the last ("211 End") are dropped; each line between
        // is trimmed.
        for (int i = 1; i < lines.length - 1; i++) {
            features.add(lines[i].trim());
        }
        return (String[]) features.toArray(new String[features.size()]);
    }

    public TableDataSource getPermissions(String fileId) throws IOException, FtpException {
        // FTP offers no way here to read permissions back.
        throw new FtpException("Operation not supported");
    }

    public void setControlEncoding(String encoding) throws FtpException {
        if (ftp.isConnected()) {
            throw new FtpException("The control encoding must be set before connecting.");
        }
        controlEncoding = encoding;
    }

    public boolean isLoggedIn() {
        return loggedIn && ftp.isConnected();
    }

    private void checkLoggedIn() throws FtpException {
        if (!isLoggedIn()) {
            throw new FtpException("The requested action cannot be performed until after a connection has been established.");
        }
    }

    private String reply() {
        String r = ftp.getReplyString();
        // Trimmed reply text, or an empty string when there is none.
        return r == null ? "" : r.trim();
    }

    private void check(boolean ok) throws FtpException {
        if (!ok) {
            throw new FtpException(reply());
        }
    }

    private void sendType(String type) throws IOException, FtpException {
        // The cache is updated only after the server accepts the type, so a refused TYPE is sent
        // again next time.
        if (!type.equals(typeSent)) {
            check(FTPReply.isPositiveCompletion(ftp.sendCommand("TYPE", type)));
            typeSent = type;
        }
    }

    /** Sends TYPE for the file (by extension when auto-detect is on); true for ASCII. */
    private boolean applyType(String name) throws IOException, FtpException {
        boolean ascii = transferMode == TransferMode.asciiMode;
        if (autoDetect) {
            // With auto-detect on, the file name decides and the configured mode is ignored.
            ascii = FileAssociations.isAscii(name);
        }
        sendType(ascii ? "A" : "I");
        return ascii;
    }

    private void applyMode() {
        if (connectionMode == ConnectionMode.ACTIVE) {
            ftp.enterLocalActiveMode();
        } else {
            ftp.enterLocalPassiveMode();
        }
    }

    /** Servers that announce PRET want to hear the data command before PASV. */
    private void pret(String command) throws IOException {
        if (site != null && site.pretAnnounced && connectionMode == ConnectionMode.PASSIVE) {
            ftp.sendCommand("PRET", command);
        }
    }

    /**
     * Called after the data stream is closed. It either aborts a canceled transfer or reads its
     * final reply.
     */
    private void completeTransfer() throws IOException, FtpException {
        if (progress.isCanceled()) {
            // the transfer's own reply (426, or 226 when it had ended) comes before ABOR's
            int code = ftp.sendCommand("ABOR");
            // sendCommand returns the first reply read, which is the transfer's own reply; unless
            // that is 225 or 500 or above, the ABOR reply is read as well, so the next command
            // gets its own reply.
            if (code != 225 && code < 500) {
                ftp.getReply();
            }
            throw new UserCanceledException();
        }
        // Reads the final reply, such as 226, and throws if it is not a success.
        check(ftp.completePendingCommand());
    }

    /**
     * Copies a data stream, replacing the line end <code>from</code> by <code>to</code> when both
     * are given (ASCII), and reports progress counted from <code>offset</code>.
     */
    private void copy(InputStream in, OutputStream out, byte[] from, byte[] to, long offset) throws IOException {
        // Bytes that match part of from are held back, in the matched count, until the whole line
        // end is seen or a byte breaks the match. The count carries across reads, so a CRLF split
        // between two chunks is still converted.
        byte[] buf = new byte[BUFFER_SIZE];
        long total = offset;
        int matched = 0;
        progress.start();
        try {
            int n;
            while ((n = in.read(buf)) > -1) {
                // Cancellation is checked after each read; the chunk just read is dropped, and
                // completeTransfer then sends ABOR.
                if (progress.isCanceled()) {
                    break;
                }
                if (from == null) {
                    out.write(buf, 0, n);
                } else {
                    for (int i = 0; i < n; i++) {
                        if (buf[i] == from[matched]) {
                            matched++;
                            if (matched == from.length) {
                                out.write(to);
                                matched = 0;
                            }
                        } else {
                            if (matched > 0) {
                                out.write(from, 0, matched);
                                matched = 0;
                                // With CRLF, the input 13,13,10 writes the first 13 here and
                                // starts a new match at the second, so the output is 13 followed
                                // by the replacement.
                                if (buf[i] == from[0]) {
                                    matched = 1;
                                    continue;
                                }
                            }
                            out.write(buf[i]);
                        }
                    }
                }
                // The count is of input bytes, which can differ from the bytes written when line
                // ends change.
                total += n;
                progress.updateProgress(total);
            }
            // A partial line end at the end of the stream, such as a final lone 13, is written out
            // as it came.
            if (matched > 0) {
                out.write(from, 0, matched);
            }
            out.flush();
        } finally {
            // Both streams are always closed here; closing the data stream comes before the reply
            // is read in completeTransfer.
            out.close();
            in.close();
            progress.finish();
        }
    }
}
