/*
 * Connects to a SOCKS proxy and runs the handshake that asks it to open a connection to the target
 * host and port. On success the returned socket is already joined through the proxy and carries
 * the target's traffic. Both connect methods close the socket before rethrowing any IOException,
 * so a failed handshake leaves no connection open.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * A connection through a SOCKS proxy: version 4 (user id, no password) or version 5 (no
 * authentication, or user name and password when a password is given; the proxy resolves the
 * host name).
 */
public final class SshConnector extends Socket implements FtpConnection {

    /**
     * Private, so instances come only from the connect methods; the superclass constructor opens
     * the TCP connection to the proxy.
     */
    private SshConnector(String proxyHost, int proxyPort) throws IOException, UnknownHostException {
        super(proxyHost, proxyPort);
    }

    /** SOCKS 4. */
    public static SshConnector connect(String host, int port, String proxyHost, int proxyPort,
                                       String user) throws IOException, UnknownHostException {
        SshConnector socket = new SshConnector(proxyHost, proxyPort);
        try {
            // SOCKS 4 carries the target as four address bytes, so the host is resolved here; an
            // IPv6 result is refused.
            byte[] address = InetAddress.getByName(host).getAddress();
            if (address.length != 4) {
                throw new IOException("SOCKS 4 proxies only reach IPv4 addresses: " + host);
            }
            byte[] userId = (user == null ? "" : user).getBytes(StandardCharsets.ISO_8859_1);
            // The layout is version, command, two port bytes, four address bytes, the user id and
            // one zero terminator. Sizing the array at 9 plus the id length leaves that last byte
            // zero.
            byte[] request = new byte[9 + userId.length];
            request[0] = 4;
            request[1] = 1; // CONNECT
            // The port goes high byte first; port 2121 (0x0849) is written as 0x08, 0x49.
            request[2] = (byte) (port >> 8);
            request[3] = (byte) port;
            System.arraycopy(address, 0, request, 4, 4);
            System.arraycopy(userId, 0, request, 8, userId.length);
            socket.getOutputStream().write(request);
            socket.getOutputStream().flush();

            byte[] reply = new byte[8];
            new DataInputStream(socket.getInputStream()).readFully(reply);
            // The 8-byte reply holds the status in its second byte, and 90 means granted.
            if (reply[1] != 90) {
                throw new IOException("The SOCKS 4 proxy refused the connection (code " + (reply[1] & 0xff) + ")");
            }
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /** SOCKS 5. */
    public static SshConnector connect(String host, int port, String proxyHost, int proxyPort,
                                       String user, String password) throws IOException, UnknownHostException {
        SshConnector socket = new SshConnector(proxyHost, proxyPort);
        try {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The user-name and password method is offered only for a non-empty user name; a null
            // password is then sent as empty.
            boolean withPassword = user != null && !user.equals("");
            if (withPassword) {
                // The greeting is version 5, the number of methods, then the methods: 0 for no
                // authentication and 2 for user name and password.
                out.write(new byte[] {5, 2, 0, 2});
            } else {
                out.write(new byte[] {5, 1, 0});
            }
            out.flush();
            byte[] choice = new byte[2];
            in.readFully(choice);
            // Method 0 is accepted as is; method 2 is accepted only when it was offered.
            if (choice[0] != 5 || (choice[1] != 0 && !(choice[1] == 2 && withPassword))) {
                throw new IOException("The SOCKS 5 proxy accepts none of the offered authentication methods");
            }
            if (choice[1] == 2) {
                byte[] u = user.getBytes(StandardCharsets.UTF_8);
                byte[] p = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
                // This is a sub-negotiation of version 1 with a length-prefixed user name and
                // password, and a status byte of 0 means accepted.
                out.write(1);
                out.write(u.length);
                out.write(u);
                out.write(p.length);
                out.write(p);
                out.flush();
                byte[] status = new byte[2];
                in.readFully(status);
                if (status[1] != 0) {
                    throw new IOException("The SOCKS 5 proxy refused the user name or password");
                }
            }
            byte[] name = host.getBytes(StandardCharsets.ISO_8859_1);
            // Address type 3 sends the host name itself, so the proxy resolves it.
            out.write(new byte[] {5, 1, 0, 3, (byte) name.length});
            out.write(name);
            out.write(new byte[] {(byte) (port >> 8), (byte) port});
            out.flush();

            byte[] head = new byte[4];
            in.readFully(head);
            if (head[1] != 0) {
                throw new IOException("The SOCKS 5 proxy refused the connection (code " + (head[1] & 0xff) + ")");
            }
            // The address type in the fourth byte sets the length: 1 means 4 bytes, 4 means 16
            // bytes, and otherwise a length byte follows. The address and the two port bytes are
            // read and dropped, so the stream starts at the target's data.
            int length = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
            in.readFully(new byte[length + 2]); // bound address and port
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }
}
