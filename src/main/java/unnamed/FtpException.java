package unnamed;

/**
 * A failure reported by a remote server or refused by a protocol client, as opposed to an I/O
 * failure (IOException), which callers catch beside it.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        // The message is the text shown to the user, such as a server's reply.
        super(message);
    }
}
