/*
 * Lets code that expects an InputStream read from a ByteSource: each read, skip and close call is
 * forwarded to the source given to the constructor.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/*
 * Exposes a ByteSource as an InputStream.
 */

public final class StreamAdapter extends InputStream {

    public ByteSource source;

    public StreamAdapter (final ByteSource is) {
        source = is;
    }

    public final int read() throws IOException {
        return source.read();
    }

    public final int read(byte[] b) throws IOException {
        return source.read(b);
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        return source.read(b, off, len);
    }

    public final long skip(long bytes) throws IOException {
        // skipBytes takes an int, so counts above Integer.MAX_VALUE are rejected rather than
        // truncated by the cast below.
        if (bytes > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Too many bytes to skip!");
        }
        return (long)source.skipBytes((int)bytes);
    }

    public final void close() throws IOException {
        source.close();
    }
}
