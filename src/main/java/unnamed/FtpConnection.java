package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open connection to a server, direct or through a proxy, as ConnectionFactory returns it.
 * Every implementation is a connected java.net.Socket.
 */
public interface FtpConnection {
    public InputStream getInputStream() throws IOException;

    public OutputStream getOutputStream() throws IOException;

    /**
     * Closing the socket also ends both streams.
     */
    public void close() throws IOException;
}
