package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipException;

/**
 * Takes gzip data and writes it inflated to the stream it wraps.
 */
public class InflatingStream extends FilterOutputStream {

	/** The bytes of the gzip header, until it is complete. */
	private ByteArrayOutputStream header = new ByteArrayOutputStream();
	private InflaterOutputStream inflater = null;

	public InflatingStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (inflater != null) {
			inflater.write(b, off, len);
			return;
		}
		// Header bytes are gathered across writes until the header is complete; any bytes after it
		// in that write go to the inflater.
		header.write(b, off, len);
		byte[] h = header.toByteArray();
		int size = headerSize(h);
		if (size < 0)
			return;
		// Raw deflate (nowrap), because the gzip header is taken off here.
		inflater = new InflaterOutputStream(out, new Inflater(true));
		header = null;
		// The deflated data follows the header; the trailer after it is left unread.
		inflater.write(h, size, h.length - size);
	}

	/** The length of the gzip header at the start of h, or -1 while it is not complete. */
	private static int headerSize(byte[] h) throws IOException {
		if (h.length < 10)
			return -1;
		// Magic bytes 1f 8b and method 8 (deflate).
		if ((h[0] & 0xff) != 0x1f || (h[1] & 0xff) != 0x8b || h[2] != 8)
			throw new ZipException("Not in GZIP format");
		int flags = h[3] & 0xff;
		int pos = 10;
		if ((flags & 4) != 0) {
			if (h.length < pos + 2)
				return -1;
			// The extra field is a little-endian length and then that many bytes: 06 00 gives pos
			// 10 + 2 + 6 = 18.
			pos += 2 + ((h[pos] & 0xff) | ((h[pos + 1] & 0xff) << 8));
		}
		// Flags 8 (name) and 16 (comment) each add a zero-terminated string.
		for (int flag = 8; flag <= 16; flag += 8) {
			if ((flags & flag) != 0) {
				// An unterminated string runs pos past the end, which gives -1 below, so more
				// bytes are awaited.
				while (pos < h.length && h[pos] != 0)
					pos++;
				pos++;
			}
		}
		// Flag 2 adds a two-byte header CRC.
		if ((flags & 2) != 0)
			pos += 2;
		return pos <= h.length ? pos : -1;
	}

	@Override
	public void close() throws IOException {
		// Closing the inflater finishes it and closes the wrapped stream.
		if (inflater != null)
			inflater.close();
		else
			out.close();
	}
}
