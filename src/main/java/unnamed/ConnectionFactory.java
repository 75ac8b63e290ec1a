/*
 * Opens an FtpConnection to the settings' domain and defaultPort, choosing the route by proxyType.
 * Types 2 to 6 hand off to J2SshConnector, SshConnector or ProxyConnector, passing the proxy host,
 * port and credentials. Any other type opens a plain HostSocket. An unlicensed context may only
 * use type 1, which takes the direct branch.
 */
package unnamed;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * A factory for creating connections, either directly or through a proxy.
 */
public final class ConnectionFactory {
    /**
     * Connect to specified host with given parameters.
     * @param input connection and proxy settings
     * @param timeout socket timeout
     * @return the connection
     * @throws UnknownHostException
     * @throws IOException
     */
    public static FtpConnection connect(ProxySettings input, int timeout)
                throws UnknownHostException, IOException {
        // This check runs first, so an unlicensed caller gets an IOException for every type except
        // 1, before any connection is attempted.
        if (!AppContext.getInstance().licensed && (input.proxyType != 1)) {
            throw new IOException("Proxy function is only available in DalriNex Pro.");
        }

        if (input.proxyType == 2) {
            FtpConnection cn = J2SshConnector.connect(input.domain, input.defaultPort,
                                                      input.proxyHost, input.proxyPort,
                                                      input.password, input.username,
                                                      "J2SSH");
            return cn;
        } else if (input.proxyType == 3) {
            FtpConnection cn = SshConnector.connect(input.domain, input.defaultPort,
                                                    input.proxyHost, input.proxyPort,
                                                    input.password);
            return cn;
        } else if (input.proxyType == 4) {
            // Unlike type 3, this passes the username too, and a null password or username is
            // replaced by an empty string.
            FtpConnection cn = SshConnector.connect(input.domain, input.defaultPort,
                                                    input.proxyHost, input.proxyPort,
                                                    ((input.password == null) ? "" : input.password),
                                                    ((input.username == null) ? "" : input.username));
            return cn;
        } else if ((input.proxyType == 5) ||
                       (input.proxyType == 6)) {
            try {
                int socketType = 0;
                // Type 5 is an FTP OPEN proxy, type 6 an FTP SITE proxy.
                socketType = (input.proxyType == 5) ? ProxyConnector.MODE_OPEN : ProxyConnector.MODE_SITE;

                // Only this branch and the direct one apply timeout; the SSH branches get no
                // timeout from this method.
                return ProxyConnector.connect(input.domain, input.defaultPort,
                                              input.proxyHost, input.proxyPort,
                                              input.password, input.username,
                                              socketType, timeout);
            } catch (FtpException ftpe) {
                // An FtpException is rewrapped as an IOException that carries only its message, so
                // it fits the declared throws clause.
                throw new IOException(ftpe.getMessage());
            }
        } else {
            // Direct connection
            FtpConnection connection = null;

            HostSocket socket = null;
            socket = new HostSocket(input.domain, input.defaultPort);

            // Configure socket parameters
            socket.setTcpNoDelay(true); // No Nagle's algorithm
            socket.setSoTimeout(timeout);
            connection = (FtpConnection)socket;

            return connection;
        }
    }
}
