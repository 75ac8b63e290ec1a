package unnamed;

import java.io.IOException;

/**
 * Raised when a cipher cannot be set up or fails on its data.
 */
public class CipherException extends IOException {
	/**
	 * As an IOException it passes through code that only declares I/O failures.
	 */
	public CipherException(String message) {
		super(message);
	}
}
