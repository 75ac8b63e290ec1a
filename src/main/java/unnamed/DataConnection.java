/*
 * A data connection seen as a local port, an input and an output stream, and a timeout in
 * milliseconds, closed when done.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One FTP data connection (passive or active).
 */
public interface DataConnection {

    void setTimeout(int millis) throws IOException;

    int getLocalPort();

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    void close() throws IOException;
}
