/*
 * Opens the server socket in the constructor and, only if that succeeds, serves it from a daemon
 * thread that takes one connection at a time and answers each line on it until the peer closes or
 * stays silent for 30 seconds. stop() closes the socket, which ends the accept loop, and the loop
 * then logs nothing for the exception that closing causes. If binding fails, the error is logged,
 * serverSocket stays null and no thread starts.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An ident (RFC 1413) responder on its own daemon thread: every query "port, port" on the given
 * port is answered with the configured user id and system.
 */
public final class IdentServer implements Runnable {
    private static Log log = LogFactory.getLog(IdentServer.class);

    private final String userId;
    private final String system;
    private ServerSocket serverSocket;

    public IdentServer(String userId, int port, String system) {
        this.userId = userId;
        this.system = system;
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            log.error("Cannot start the ident server on port " + port, e);
            // Returning here leaves serverSocket null and no thread running, which is why stop()
            // checks for null.
            return;
        }
        Thread thread = new Thread(this, "Ident Server");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        // Connections are served one after another on this single thread, so a slow client holds
        // up the next until its read timeout.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    answer(socket);
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                // stop() closing the socket makes accept() throw; that case is expected and is not
                // logged.
                if (!serverSocket.isClosed()) {
                    log.warn("Ident query failed", e);
                }
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        // A read that waits 30 seconds throws SocketTimeoutException, an IOException, which ends
        // this connection without a reply to a partial line.
        socket.setSoTimeout(30000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
        OutputStream out = socket.getOutputStream();
        String query;
        while ((query = in.readLine()) != null) {
            String[] ports = query.split(",");
            String reply;
            try {
                // Example: "6193, 23" gives "6193, 23 : USERID : system : userId"; "abc" or
                // "1,2,3" gives "abc : ERROR : INVALID-PORT" or "1,2,3 : ERROR : INVALID-PORT".
                // Port numbers are not range-checked.
                if (ports.length != 2) {
                    throw new NumberFormatException(query);
                }
                int serverPort = Integer.parseInt(ports[0].trim());
                int clientPort = Integer.parseInt(ports[1].trim());
                reply = serverPort + ", " + clientPort + " : USERID : " + system + " : " + userId;
            } catch (NumberFormatException e) {
                reply = query.trim() + " : ERROR : INVALID-PORT";
            }
            out.write((reply + "\r\n").getBytes("US-ASCII"));
            out.flush();
        }
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                log.warn(e);
            }
        }
    }
}
