/*
 * A final IOException type that only carries a detail message.
 */
package unnamed;

import java.io.IOException;

public final class TransferIOException extends IOException {

    public TransferIOException(String msg) {
        super(msg);
    }
}
