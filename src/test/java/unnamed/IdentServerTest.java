/*
 * Turns the ident responder on with set options through IdentServerDialog.updateIdentServer,
 * queries it over a socket, then turns it off. It checks that the static instance is cleared and
 * the port no longer accepts connections.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Tools > Ident Server: the options start and stop an RFC 1413 responder. */
@Timeout(30)
class IdentServerTest {

    @Test
    void answersQueriesWhileEnabled() throws Exception {
        int port = LoopbackFtp.freePort();
        GlobalOptions options = GlobalOptions.getInstance();
        options.identServerEnable = true;
        options.identServerUserId = "alice";
        options.identServerSystem = "UNIX";
        options.identServerPort = port;
        IdentServerDialog.updateIdentServer();
        try (Socket s = new Socket("127.0.0.1", port)) {
            // The first query has the comma the protocol needs; the second lacks it and gets
            // INVALID-PORT.
            s.getOutputStream().write("4000, 21\r\n4000 21\r\n".getBytes(StandardCharsets.US_ASCII));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            assertEquals("4000, 21 : USERID : UNIX : alice", in.readLine());
            assertEquals("4000 21 : ERROR : INVALID-PORT", in.readLine());
        }

        options.identServerEnable = false;
        IdentServerDialog.updateIdentServer();
        // Disabling clears the static indentServer field.
        assertNull(IdentServerDialog.indentServer);
        // A refused connection shows the listening socket was closed.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
    }
}
