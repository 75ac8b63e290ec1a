/*
 * Wraps another byte-stream connection so that stream data is deflated on the way out and inflated
 * on the way in. available, flush and writeByte pass straight through, and each stream getter
 * builds a fresh filter over the inner stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class CompressedConnection implements ByteStreamConnection {

    private ByteStreamConnection connection;

    public CompressedConnection(ByteStreamConnection connection) {
        this.connection = connection;
    }

    /**
     * Goes to the inner connection directly, so this byte is not deflated.
     */
    public void writeByte(int b) throws IOException {
        connection.writeByte(b);
    }

    public int available() {
        return connection.available();
    }

    public OutputStream getOutputStream() throws IOException {
        return new DeflaterOutputStream(connection.getOutputStream());
    }

    public InputStream getInputStream() throws IOException {
        return new InflaterInputStream(connection.getInputStream());
    }

    public void flush() throws IOException {
        connection.flush();
    }
}
