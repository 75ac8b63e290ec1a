package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public final class PacketWriter extends ByteArrayOutputStream {
	private String charsetName = null;

	public final void writeBigInteger(final BigInteger e) throws IOException {
		final byte[] bytes = e.toByteArray();
		this.writeInt(bytes.length);
		this.write(bytes);
	}

	public final void writeBytes(final byte[] buf) throws IOException {
		this.writeInt(buf.length);
		this.write(buf);
	}

	public final void writeUInt32(final long ui) throws IOException {
		final byte[] buf = new byte[4];
		buf[0] = (byte) (ui >> 24);
		buf[1] = (byte) (ui >> 16);
		buf[2] = (byte) (ui >> 8);
		buf[3] = (byte) (ui);
		this.write(buf);
	}

	public final void writeInt(final int ui) throws IOException {
		final byte[] buf = new byte[4];
		buf[0] = (byte) (ui >> 24);
		buf[1] = (byte) (ui >> 16);
		buf[2] = (byte) (ui >> 8);
		buf[3] = (byte) (ui);
		this.write(buf);
	}

	public static byte[] intToBytes(final int tmp) {
		final byte[] buf = new byte[4];
		buf[0] = (byte) (tmp >> 24);
		buf[1] = (byte) (tmp >> 16);
		buf[2] = (byte) (tmp >> 8);
		buf[3] = (byte) tmp;
		return buf;
	}

	public final void writeUInt32(final FileHandle handle) throws IOException {
		this.writeUInt32(handle.longValue());
	}

	public final void writeBigIntegerPadded(final UnsignedLong ui) throws IOException {
		final byte[] buf = new byte[8];
		final byte[] tmp = ui.value.toByteArray();
		final int n = Math.min(tmp.length, buf.length);
		System.arraycopy(tmp, tmp.length - n, buf, buf.length - n, n);
		this.write(buf);
	}

	public final void writeString(final String str) throws IOException {
		if (str == null) {
			this.writeInt(0);
			return;
		}
		if (this.charsetName == null) {
			final byte[] bytes = str.getBytes();
			this.writeInt(bytes.length);
			this.write(bytes);
		} else {
			final byte[] bytes = str.getBytes(this.charsetName);
			this.writeInt(bytes.length);
			this.write(bytes);
		}
	}
}
