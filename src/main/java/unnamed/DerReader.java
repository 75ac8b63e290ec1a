package unnamed;

import java.io.IOException;

/**
 * Reads the DER tag-length-value items of an ASN.1 structure one at a time.
 */
public final class DerReader {
	private final byte[] data;
	private int pos;

	public DerReader(byte[] data) {
		this.data = data;
	}

	/** Reads the next tag and refuses any other than the one expected. */
	public final void expect(int tag) throws IOException {
		int found = readByte();
		if (found != tag) {
			throw new IOException("Expected ASN.1 tag " + tag + " but found " + found);
		}
	}

	/** Reads a definite length, short or long form. */
	public final int readLength() throws IOException {
		int b = readByte();
		if ((b & 0x80) == 0) {
			return b;
		}
		int count = b & 0x7F;
		// Only the long form with 1 to 4 length bytes is read; 0 (indefinite) and more are
		// refused. 0x82 0x01 0x00 gives 256.
		if (count == 0 || count > 4) {
			throw new IOException("Unsupported ASN.1 length form");
		}
		int len = 0;
		for (int i = 0; i < count; i++) {
			// Four length bytes can exceed Integer.MAX_VALUE and turn negative; readBytes refuses
			// that.
			len = (len << 8) | readByte();
		}
		return len;
	}

	/** Reads a length and then that many content bytes. */
	public final byte[] readBytes() throws IOException {
		int len = readLength();
		// Refuses a length that would read past the end of data.
		if (len < 0 || pos + len > data.length) {
			throw new IOException("ASN.1 length runs past the data");
		}
		byte[] out = new byte[len];
		System.arraycopy(data, pos, out, 0, len);
		pos += len;
		return out;
	}

	private int readByte() throws IOException {
		if (pos >= data.length) {
			throw new IOException("Unexpected end of ASN.1 data");
		}
		return data[pos++] & 0xFF;
	}
}
