package unnamed;

import java.io.OutputStream;

/**
 * Decrypts the data of a download as it is written.
 */
public interface StreamCipher {

	/**
	 * Data written to the returned stream reaches out decrypted.
	 */
	OutputStream wrapOutputStream(OutputStream out);
}
