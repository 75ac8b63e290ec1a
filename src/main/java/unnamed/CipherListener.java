package unnamed;

/**
 * Told the cipher an SSH connection has agreed on.
 */
public interface CipherListener {
	/**
	 * Given the cipher name the connection agreed on, e.g. "aes128-cbc".
	 */
	void onCipherSelected(String cipher);
}
