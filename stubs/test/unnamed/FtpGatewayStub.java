/*
 * Stand-in for an FTP OPEN / FTP SITE proxy (no Debian package serves one), used only by the tests.
 * It greets with 220, takes USER/PASS/ACCT with 331/230, and on "OPEN host:port" or (once logged
 * in) "SITE host:port" connects to that server and relays both ways, so the server's greeting is
 * the reply to OPEN or SITE. It remembers the commands it was given.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FtpGatewayStub implements Runnable {
    private final ServerSocket server;
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    public FtpGatewayStub() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "FTP gateway stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "FTP gateway client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try {
            client.setSoTimeout(30000);
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            reply(out, "220 FTP gateway stand-in ready");
            boolean loggedIn = false;
            String line;
            while ((line = readLine(in)) != null) {
                commands.add(line.startsWith("PASS ") ? "PASS ****" : line);
                String verb = line.split(" ", 2)[0].toUpperCase();
                String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
                if (verb.equals("USER")) {
                    reply(out, "331 Password required for " + arg);
                } else if (verb.equals("PASS") || verb.equals("ACCT")) {
                    // Any PASS or ACCT logs in, even with no USER before it: no credential is
                    // checked.
                    loggedIn = true;
                    reply(out, "230 Logged in to the gateway");
                } else if (verb.equals("OPEN") || (verb.equals("SITE") && loggedIn)) {
                    int colon = arg.lastIndexOf(':');
                    Socket target;
                    try {
                        // Only host:port is taken: without a colon substring throws and the answer
                        // is 421, with no default port 21.
                        target = new Socket(arg.substring(0, colon), Integer.parseInt(arg.substring(colon + 1)));
                    } catch (IOException | RuntimeException e) {
                        reply(out, "421 Cannot connect to " + arg);
                        continue;
                    }
                    client.setSoTimeout(0);
                    pump(target.getInputStream(), out, client);
                    pump(in, target.getOutputStream(), target);
                    return;
                } else if (verb.equals("QUIT")) {
                    reply(out, "221 Bye");
                    break;
                } else {
                    reply(out, "530 Connect to a server first");
                }
            }
            client.close();
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pump(InputStream from, OutputStream to, Socket closeAtEnd) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                int n;
                while ((n = from.read(buf)) > 0) {
                    to.write(buf, 0, n);
                    to.flush();
                }
            } catch (IOException e) {
                // one side closed
            }
            try {
                closeAtEnd.close();
            } catch (IOException ignored) {
            }
        }, "FTP gateway relay");
        t.setDaemon(true);
        t.start();
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes("UTF-8"));
        out.flush();
    }

    /** One command line, read byte by byte so that nothing after it is taken from the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
