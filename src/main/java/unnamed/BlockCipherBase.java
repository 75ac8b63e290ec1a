package unnamed;

/**
 * Base of the SSH packet ciphers: set up for one direction with an IV and a key, then applied to the
 * packet data block by block.
 */
public abstract class BlockCipherBase {

	/** Bytes the packet reader reads at a time; a multiple of it makes up each packet. */
	public abstract int getBlockSize();

	/** Mode 0 encrypts, any other mode decrypts. */
	public abstract void init(int mode, byte[] iv, byte[] key) throws CipherException;

	/**
	 * Both transform forms end here, so a subclass only has to implement update.
	 */
	public abstract byte[] update(byte[] data, int offset, int length) throws CipherException;

	public byte[] transform(byte[] data) throws CipherException {
		// A null array throws NullPointerException.
		return transform(data, 0, data.length);
	}

	public byte[] transform(byte[] data, int offset, int length) throws CipherException {
		return update(data, offset, length);
	}
}
