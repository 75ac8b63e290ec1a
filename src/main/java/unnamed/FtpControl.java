/*
 * Wraps the reader and writer of an open control socket. The constructor sets the read timeout,
 * uses US-ASCII when no encoding is given, and throws FtpException unless the greeting's code is
 * 220. sendCommand writes one command and reads its reply through readReply, and expectReply
 * checks a reply's code against a list.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Commands and replies on an FTP control connection that is already open; the constructor reads
 * the server's greeting.
 */
public final class FtpControl {
    private final BufferedReader reader;
    private final Writer writer;
    private final MessageSink messages;
    public InetAddress remoteHost;
    public FtpReply greeting;

    public FtpControl(InetAddress remoteHost, Socket socket, int timeout, String encoding, MessageSink messages) throws IOException, FtpException {
        this.remoteHost = remoteHost;
        this.messages = messages;
        if (timeout > 0) {
            socket.setSoTimeout(timeout);
        }
        String cs = encoding == null ? "US-ASCII" : encoding;
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), cs));
        writer = new OutputStreamWriter(socket.getOutputStream(), cs);
        greeting = expectReply(readReply(), new String[] {"220"});
    }

    public FtpReply sendCommand(String command) throws IOException {
        if (messages != null) {
            // The password of a PASS command is masked in the log; any other command is logged as
            // sent.
            messages.info("---> " + (command.startsWith("PASS ") ? "PASS ********" : command));
        }
        writer.write(command + "\r\n");
        // Without the flush the command can stay in the writer's buffer while readReply blocks
        // waiting for a reply.
        writer.flush();
        return readReply();
    }

    /** A multi-line reply runs from "nnn-" to the line that starts "nnn ". */
    public FtpReply readReply() throws IOException {
        String line = reader.readLine();
        if (line == null || line.length() < 3) {
            throw new IOException("Unexpected null reply received");
        }
        String code = line.substring(0, 3);
        StringBuffer text = new StringBuffer(line);
        // For example, "230-Welcome" starts a reply that ends at "230 Done" or at a bare "230"; a
        // line such as "230-more", or a line with another code, is kept as text.
        if (line.length() > 3 && line.charAt(3) == '-') {
            do {
                line = reader.readLine();
                if (line == null) {
                    throw new IOException("Unexpected null reply received");
                }
                text.append("\n").append(line);
            } while (!(line.startsWith(code) && (line.length() == 3 || line.charAt(3) == ' ')));
        }
        if (messages != null) {
            messages.info(text.toString());
        }
        return new FtpReply(code, text.toString());
    }

    public FtpReply expectReply(FtpReply reply, String[] codes) throws FtpException {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(reply.code)) {
                return reply;
            }
        }
        // When no code matches, the exception carries the whole reply text, every line included.
        throw new FtpException(reply.text);
    }
}
