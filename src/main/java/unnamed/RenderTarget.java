package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Little-endian reader over the bytes of one icon image: the header fields, then the rows the
 * bitmap decoders read one after another.
 */
public final class RenderTarget {
	public final byte[] data;
	public int position;

	public RenderTarget(byte[] data, int position) {
		this.data = data;
		this.position = position;
	}

	/**
	 * Reads count bytes into buffer, or into a new array when buffer is null or too small.
	 */
	public final byte[] readBytes(int count, byte[] buffer) throws IOException {
		// Nothing is read and position does not move when fewer than count bytes remain.
		if (count < 0 || position + count > data.length)
			throw new EOFException("image data ends at " + data.length);
		// A buffer longer than count is reused, and only its first count bytes change.
		if (buffer == null || buffer.length < count)
			buffer = new byte[count];
		System.arraycopy(data, position, buffer, 0, count);
		position += count;
		return buffer;
	}

	public final int readUnsignedByte() throws IOException {
		return readBytes(1, null)[0] & 0xff;
	}

	public final int readUnsignedShort() throws IOException {
		byte[] b = readBytes(2, null);
		// Little-endian: the bytes 0x34 0x12 give 0x1234.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8;
	}

	public final int readInt() throws IOException {
		byte[] b = readBytes(4, null);
		// The last byte lands in the sign bit, so 0xFF 0xFF 0xFF 0xFF reads as -1.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}
}
