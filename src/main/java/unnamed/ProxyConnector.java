package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Proxy connector that support open and site proxies.
 */
public final class ProxyConnector extends Socket implements FtpConnection {
    /** Proxy mode that logs in and sends "SITE hostname:port" */
    public static int MODE_SITE = 0;

    /** Proxy mode that sends "OPEN hostname:port" */
    public static int MODE_OPEN = 1;

     /** The name of the remote host to which the session connects */
    private String remoteHost;

    /** The port of the remote host to which the session connects */
    private int remotePort;

    /** The proxy's reply to OPEN or SITE (the remote server's greeting), read again by the FTP client */
    private byte[] greeting = null;

    private InputStream input = null;

    /**
     * Opens a connection to the specified FTP server
     * through a proxy.
     *
     * @param ftpHost proxy name
     * @param ftpPort proxy port
     * @param remoteHost the remote host reached through the proxy
     * @param remotePort the remote port reached through the proxy
     *
     * @throws IOException if an I/O error occurs
     * @throws UnknownHostException if the ip address of the ftp host could not be determined
     */
    private ProxyConnector(String ftpHost, int ftpPort, String remoteHost, int remotePort)
        throws IOException, UnknownHostException
    {
        // The socket connects to the proxy. The remote host and port are only stored and later
        // sent inside commands.
        super(ftpHost, ftpPort);

        // Store the remote host and port for toString
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    /**
     * The socket's input, preceded by the reply to OPEN or SITE once one was read, so that the
     * FTP client opened on this connection reads it as the server's greeting.
     */
    public InputStream getInputStream() throws IOException {
        if (greeting == null) {
            return super.getInputStream();
        }
        if (input == null) {
            input = new SequenceInputStream(new ByteArrayInputStream(greeting), super.getInputStream());
        }
        return input;
    }

    /**
     * Returns a string representation of this object
     *
     * @return a string representation of this object
     */
    public final String toString() {

        return "FTPProxySocket [Proxy IP=" + this.getInetAddress() +
            ",Proxy Port=" + this.getPort() +
            ",localport=" + this.getLocalPort() +
            "Remote Host=" + remoteHost +
            "Remote Port=" + String.valueOf(remotePort) + "]";
    }

    /**
     * Sends an USER command.
     *
     * @param control FTP control
     * @param username User name
     *
     * @return Reply
     *
     * @throws IOException
     * @throws FtpException
     */
    private static FtpReply sendUser(FtpControl control, String username)
        throws IOException, FtpException
    {
        // expectReply takes the accepted reply codes. 230 means no password is needed, and 331
        // means PASS must follow.
        return control.expectReply(control.sendCommand("USER " + username),
                                   new String[] {"230" /* User already logged in*/,
                                                 "331" /* Ask for password */});
    }

     /**
     * Sends an PASS command.
     *
     * @param control FTP control
     * @param password Password
     *
     * @return Reply
     *
     * @throws IOException
     * @throws FtpException
     */
    private static FtpReply sendPass(FtpControl control, String password)
        throws IOException, FtpException
    {
        // 332 means the server wants an ACCT command next. 230 and 202 end the login.
        return control.expectReply(control.sendCommand("PASS " + password),
                                   new String[] {"230" /* No account needed */,
                                                 "202" /* No account needed */,
                                                 "332" /* Account needed for this server */});
    }

    /**
     * Sends an ACCT command.
     *
     * @param control FTP control
     * @param account Account
     *
     * @return Reply
     *
     * @throws IOException
     * @throws FtpException
     */
    private static FtpReply sendAcct(FtpControl control, String account)
        throws IOException, FtpException
    {
        return control.expectReply(control.sendCommand("ACCT " + account),
                                   new String[] {"230" /* No account needed */,
                                                 "202" /* No account needed */});
    }



    /**
     * Opens a socket to the proxy. In MODE_SITE it logs in and sends SITE host:port, in MODE_OPEN
     * it sends only OPEN host:port, and any other mode sends nothing. The socket is returned as
     * the connection.
     */
    static public ProxyConnector connect(String remoteHost, int remotePort, String proxyHost,
                                         int proxyPort, String userName, String password,
                                         int proxyMode, int timeout)
        throws IOException, UnknownHostException, FtpException
    {

        // Create ProxyConnector. This is a socket connection
        // to the proxy ftp server
        ProxyConnector proxy = new ProxyConnector(proxyHost, proxyPort, remoteHost, remotePort);

        // Wrap this into a control socket to send ftp commands
        FtpControl control = new FtpControl(InetAddress.getByName(remoteHost), proxy,
                                            timeout, "UTF-8", null);

        // SITE hostname:port
        if (proxyMode == MODE_SITE) {
            // USER comes first. A 230 reply skips PASS and ACCT entirely.
            FtpReply reply = sendUser(control, userName);

            // Authentication done
            if (reply.code.equals("230")) {
                // nothing to do
            } else {
                reply = sendPass(control, password);

                // Account needed
                if (reply.code.equals("332")) {
                    // ACCT is sent only when PASS replied 332.
                    reply = sendAcct(control, password);
                }
            }

            // SITE is sent only after the login sequence. Its reply is kept for the FTP client.
            proxy.keepGreeting(control.sendCommand("SITE " + remoteHost + ":" + remotePort));
        } else  if (proxyMode == MODE_OPEN) {

            // OPEN hostname:port
            proxy.keepGreeting(control.sendCommand("OPEN " + remoteHost + ":" + remotePort));
        }

        // Return the proxy connection
        return proxy;
    }

    private void keepGreeting(FtpReply reply) throws IOException {
        greeting = (reply.text.replace("\n", "\r\n") + "\r\n").getBytes("UTF-8");
    }

}
