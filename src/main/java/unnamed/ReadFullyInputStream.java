/*
 * Pushback stream, with a pushback buffer of the given size, that adds a blocking readFully.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public final class ReadFullyInputStream extends PushbackInputStream {
    
    public ReadFullyInputStream(InputStream in, int size) {
        super(in, size);
    }

    /**
     * Calls read again until the array is full and throws EOFException if the stream ends first. A
     * zero-length array makes one read of length 0 and returns.
     */
    public final void readFully(byte[] b) throws IOException {
        int len = b.length;
        int total = 0;
        
        do {
            int amt = read(b, total, len - total);
            if (amt == -1) {
                throw new EOFException();
            }
            total += amt;
        } while (total < len);
    }
}
