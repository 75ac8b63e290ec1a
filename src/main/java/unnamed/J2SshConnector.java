/*
 * The static connect() opens a socket to the proxy, writes a CONNECT request, reads the status
 * line and header lines, and returns the same socket once the status is 2xx; from then on its
 * streams carry the remote host's bytes. On any IOException during the handshake it closes the
 * socket and rethrows, so a caller gets either a working tunnel or an exception.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A connection through an HTTP proxy: a socket to the proxy that has asked it to CONNECT to the
 * remote host, with Basic authentication when a user is given.
 */
public final class J2SshConnector extends Socket implements FtpConnection {

    private J2SshConnector(String proxyHost, int proxyPort) throws IOException, UnknownHostException {
        super(proxyHost, proxyPort);
    }

    public static J2SshConnector connect(String host, int port, String proxyHost, int proxyPort,
                                         String user, String password, String userAgent)
        throws IOException, UnknownHostException {
        J2SshConnector socket = new J2SshConnector(proxyHost, proxyPort);
        try {
            StringBuffer request = new StringBuffer();
            // The target is given as "host:port" both in the request line and in the Host header.
            request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
            request.append("Host: ").append(host).append(':').append(port).append("\r\n");
            if (userAgent != null) {
                request.append("User-Agent: ").append(userAgent).append("\r\n");
            }
            // A null or empty user sends no credentials; a null password counts as empty, so "bob"
            // with none encodes "bob:".
            if (user != null && !user.equals("")) {
                String credentials = user + ":" + (password == null ? "" : password);
                request.append("Proxy-Authorization: Basic ")
                       .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1)))
                       .append("\r\n");
            }
            request.append("\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();

            // Read the reply head byte by byte, so nothing the remote server sends after it is lost.
            InputStream in = socket.getInputStream();
            String status = readLine(in);
            String line;
            // The reply's headers are read only to skip past them, up to the blank line; none are
            // checked.
            do {
                line = readLine(in);
            } while (line.length() > 0);
            // Example: "HTTP/1.1 200 Connection established" passes; "HTTP/1.0 407 Proxy
            // Authentication Required" fails because its code does not start with "2".
            String[] parts = status.split(" ", 3);
            if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].startsWith("2")) {
                throw new IOException("The HTTP proxy refused the connection: " + status);
            }
            return socket;
        } catch (IOException e) {
            // Closing before rethrowing releases the proxy connection when the handshake fails.
            socket.close();
            throw e;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        // Each byte becomes one Latin-1 char; carriage returns are dropped wherever they appear,
        // so lines ending in a bare LF also work, and end of stream before a LF throws.
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException("The HTTP proxy closed the connection");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
