package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * A wrapper around ByteArrayInputStream that provides some methods that are not
 * found in ByteArrayInputStream or DataInputStream.
 */
public final class DataReader extends ByteArrayInputStream {

    /**
     * The name of the character set in which to return strings.  If null, then
     * the default character set is used.
     */
    public String charsetName = null;

    public DataReader(final byte[] buf) {
        super(buf);
    }
    /**
     * Reads a 4-byte, unsigned integer from the given location in the given
     * byte array.
     */
    public static long readUnsignedIntAt(final byte[] b, final int offset) {
        // Big-endian. Widening the top byte to long keeps values of 2^31 and above positive; bytes
        // 80 00 00 01 give 2147483649.
        return (((long) (b[offset] & 0xFF)) << 24) |
                ((b[offset + 1] & 0xFF) << 16) |
                ((b[offset + 2] & 0xFF) << 8) |
                ((b[offset + 3] & 0xFF) << 0);
    }
    /**
     * Reads a string from the given location in the given byte array.  The
     * string is preceded by an unsigned four-byte integer indicating the size
     * of the string.
     */
    public static String readStringAt(final byte[] b, final int offset) {
        // The prefix is cast to int. Lengths above Integer.MAX_VALUE turn negative and fail the
        // array allocation. Decodes with the default charset and ignores charsetName.
        final byte[] ret = new byte[(int) readUnsignedIntAt(b, offset)];
        System.arraycopy(b, offset + 4, ret, 0, ret.length);
        return new String(ret);
    }

    public final long readUnsignedInt() throws IOException {
        final byte[] intdata = new byte[4];
        // The count returned by read is ignored. If fewer than 4 bytes remain, the missing bytes
        // stay 0.
        read(intdata);

        return readUnsignedIntAt(intdata, 0);
    }
    public final FileHandle readRecord() throws IOException {
        return new FileHandle(readUnsignedInt());
    }
    public final UnsignedLong readEightBytes() throws IOException {
        final byte[] data = new byte[8];
        read(data);
        return new UnsignedLong(data);
    }
    public final BigInteger readBigInteger() throws IOException {
        // Length-prefixed, two's-complement, big-endian. A zero length makes the BigInteger
        // constructor throw NumberFormatException.
        final byte[] b = new byte[(int) readUnsignedInt()];
        read(b);
        return new BigInteger(b);
    }
    public final byte[] readByteArray() throws IOException {
        final byte[] b = new byte[(int) readUnsignedInt()];
        read(b);
        return b;
    }
    public final String readString() throws IOException {
        final byte[] b = new byte[(int) readUnsignedInt()];
        read(b);

        // Uses charsetName when set, and the default charset otherwise.
        if (charsetName != null) {
            return new String(b, charsetName);
        }
        else {
            return new String(b);
        }
    }
}
