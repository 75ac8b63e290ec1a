package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte stream connection that CompressedConnection can wrap.
 */
public interface ByteStreamConnection {

    void writeByte(int b) throws IOException;

    /**
     * Unlike the other methods, available declares no IOException.
     */
    int available();

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    void flush() throws IOException;
}
