package unnamed;

import java.io.IOException;

/**
 * A compression method negotiated for one direction of an SSH transport.
 */
public interface Compression {
	/** Returns the uncompressed form of a packet read from the transport. */
	byte[] decompress(byte[] data) throws IOException;
}
