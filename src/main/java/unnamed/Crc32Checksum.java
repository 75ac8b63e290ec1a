/*
 * Computes a CRC-32 with java.util.zip.CRC32 and counts every byte fed in using the inherited
 * byteCount. reset clears both, and the value can be read as a long or as four big-endian bytes.
 */
package unnamed;

import java.util.zip.CRC32;

public final class Crc32Checksum extends Checksum {

	private CRC32 crc = null;

	public Crc32Checksum() {
		crc = new CRC32();
		name = "CRC32";
	}

	@Override
	public final void reset() {
		crc.reset();
		byteCount = 0L;
	}

	@Override
	public final void update(byte[] array, int off, int length) {
		crc.update(array, off, length);
		byteCount += length;
	}

	@Override
	public final void update(int value) {
		crc.update(value);
		byteCount += 1L;
	}

	@Override
	public final void updateByte(byte b) {
		// Masking to 0..255 stops a negative byte from sign-extending. Routing through update(int)
		// also adds one to byteCount.
		update(b & 0xff);
	}

	@Override
	public final long getValue() {
		return crc.getValue();
	}

	// CRC value as 4 big-endian bytes
	@Override
	public final byte[] getDigestBytes() {
		long val = crc.getValue();
		return new byte[] { (byte) (val >> 24 & 0xFF),
				(byte) (val >> 16 & 0xFF), (byte) (val >> 8 & 0xFF),
				(byte) (val & 0xFF) };
	}
}
