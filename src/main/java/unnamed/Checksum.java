package unnamed;

import java.io.IOException;
import java.io.InputStream;

import resources.bundle.StringUtil;

/**
 * A checksum or digest fed with bytes or a whole file: the base of Crc32Checksum,
 * MessageDigestHash and MultiDigest. getDigestString gives the value as hex, in capitals with
 * the format "hexup" (as .sfv files write CRC32).
 */
public abstract class Checksum {
	/** Bytes fed in since the last reset. */
	protected long byteCount = 0L;
	/** Written after the value by toString, e.g. the file name. */
	protected String suffix = null;
	protected String separator = " ";
	/** "hex" or "hexup". */
	protected String encoding = "hex";
	/** The algorithm's name, for toString. */
	protected String name = null;

	public abstract void reset();

	public abstract void update(byte[] buffer, int offset, int length);

	public abstract void update(int b);

	/**
	 * Masks to 0..255 so a negative byte reaches update(int) as its unsigned value, e.g. -1 as
	 * 255.
	 */
	public void updateByte(byte b) {
		update(b & 0xff);
	}

	public abstract byte[] getDigestBytes();

	/**
	 * The first (up to) eight bytes of the digest as a number.
	 */
	public long getValue() {
		byte[] digest = getDigestBytes();
		long value = 0L;
		for (int i = 0; i < digest.length && i < 8; i++) {
			// Big-endian: digest {0x12, 0x34} gives 0x1234; bytes past the eighth are ignored.
			value = (value << 8) | (digest[i] & 0xff);
		}
		return value;
	}

	public String getDigestString() {
		byte[] digest = getDigestBytes();
		String digits = "hexup".equals(encoding) ? "0123456789ABCDEF" : "0123456789abcdef";
		StringBuilder text = new StringBuilder(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// High nibble first, masked because shifting a byte keeps its sign, e.g. 0xAB gives
			// "ab" or "AB".
			text.append(digits.charAt((digest[i] >> 4) & 0xf)).append(digits.charAt(digest[i] & 0xf));
		}
		return text.toString();
	}

	public void setFormat(String format) {
		this.encoding = format;
	}

	/**
	 * Reads the whole file into the checksum. With reset the checksum starts from nothing, so one
	 * object serves file after file. The file's listener is told before reading and after each
	 * megabyte, so the user can cancel a long read.
	 */
	public void calculate(FileEntry3 file, boolean reset) throws IOException, UserCanceledException {
		if (reset) {
			reset();
		}
		if (file.listener != null) {
			file.listener.fileStarted(file);
		}
		InputStream in = file.openInput();
		if (in == null) {
			// A file that opens no stream fails here, after the listener has already been told it
			// started.
			throw new IOException(StringUtil.tran("Cannot open") + " " + file.getName());
		}
		try {
			byte[] buffer = new byte[65536];
			long sinceReport = 0L;
			int read;
			while ((read = in.read(buffer)) > 0) {
				update(buffer, 0, read);
				sinceReport += read;
				// The counter restarts after each report, so a report comes each time at least a
				// megabyte has been read since the last.
				if (sinceReport >= 1048576L && file.listener != null) {
					sinceReport = 0L;
					file.listener.fileStarted(file);
				}
			}
		} finally {
			// Closed even when update or the listener throws.
			in.close();
		}
	}

	public String getName() {
		return name;
	}

	/** Whether the hex digits are written in groups; they never are here. */
	public boolean isGrouped() {
		return false;
	}

	public String groupValue() {
		return getDigestString();
	}
}
