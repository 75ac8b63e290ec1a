/*
 * Wraps an OutputStream as a DataOutput that writes multi-byte values lowest byte first, the
 * reverse of java.io.DataOutputStream, and keeps a running byte count. Each write goes straight to
 * the wrapped stream and then adds its size through countBytes, so the count only grows after the
 * wrapped write returns without throwing. Shorts, ints and longs are assembled in one shared
 * scratch buffer, so concurrent writes on one instance could mix their bytes. writeUTF is not
 * supported.
 */
package unnamed;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutput that writes multi-byte values in little-endian byte order and
 * counts the bytes written.
 */
public final class CountingDataOutputStream extends FilterOutputStream implements DataOutput {
    /**
     * Scratch space so each short, int or long reaches the wrapped stream in a single write call.
     */
    private final byte[] buffer = new byte[8];
    /**
     * Volatile so a thread reading the count sees the latest stored total.
     */
    public volatile long bytesWritten;

    public CountingDataOutputStream(OutputStream stream) {
        super(stream);
    }

    // Adds to the counter, saturating at Long.MAX_VALUE on overflow.
    private final void countBytes(int count) {
        // Example: with bytesWritten at Long.MAX_VALUE - 1 and count 4, the sum wraps negative and
        // the stored value becomes Long.MAX_VALUE.
        long total = this.bytesWritten + (long)count;
        this.bytesWritten = total >= 0L ? total : Long.MAX_VALUE;
    }

    public final void write(int value) throws IOException {
        this.out.write(value);
        this.countBytes(1);
    }

    public final void write(byte[] bytes, int offset, int length) throws IOException {
        this.out.write(bytes, offset, length);
        this.countBytes(length);
    }

    public final void writeBoolean(boolean value) throws IOException {
        this.out.write(value ? 1 : 0);
        this.countBytes(1);
    }

    public final void writeByte(int value) throws IOException {
        this.out.write(value);
        this.countBytes(1);
    }

    /**
     * A char is written as its two low bytes, exactly like a short.
     */
    public final void writeChar(int value) throws IOException {
        this.writeShort(value);
    }

    /**
     * Example: 0x1234 is written as 0x34 then 0x12.
     */
    public final void writeShort(int value) throws IOException {
        this.buffer[0] = (byte)value;
        this.buffer[1] = (byte)(value >> 8);
        this.out.write(this.buffer, 0, 2);
        this.countBytes(2);
    }

    /**
     * Each step keeps only the low 8 bits, so the sign-extending shift does no harm; 0x01020304 is
     * written as 04 03 02 01.
     */
    public final void writeInt(int value) throws IOException {
        this.buffer[0] = (byte)value;
        value >>= 8;
        this.buffer[1] = (byte)value;
        value >>= 8;
        this.buffer[2] = (byte)value;
        value >>= 8;
        this.buffer[3] = (byte)value;
        this.out.write(this.buffer, 0, 4);
        this.countBytes(4);
    }

    public final void writeLong(long value) throws IOException {
        this.buffer[0] = (byte)((int)value);
        value >>= 8;
        this.buffer[1] = (byte)((int)value);
        value >>= 8;
        this.buffer[2] = (byte)((int)value);
        value >>= 8;
        this.buffer[3] = (byte)((int)value);
        value >>= 8;
        this.buffer[4] = (byte)((int)value);
        value >>= 8;
        this.buffer[5] = (byte)((int)value);
        value >>= 8;
        this.buffer[6] = (byte)((int)value);
        value >>= 8;
        this.buffer[7] = (byte)((int)value);
        this.out.write(this.buffer, 0, 8);
        this.countBytes(8);
    }

    /**
     * The float's raw IEEE bits go out through writeInt, so floats share the little-endian order;
     * writeDouble does the same through writeLong.
     */
    public final void writeFloat(float value) throws IOException {
        this.writeInt(Float.floatToIntBits(value));
    }

    public final void writeDouble(double value) throws IOException {
        this.writeLong(Double.doubleToLongBits(value));
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so each char loses its high byte and the
     * count rises by the string length.
     */
    public final void writeBytes(String text) throws IOException {
        int length = text.length();

        for(int i = 0; i < length; ++i) {
            this.writeByte(text.charAt(i));
        }

    }

    /**
     * Each char takes two bytes, so a string of n chars adds 2n to the count.
     */
    public final void writeChars(String text) throws IOException {
        int length = text.length();

        for(int i = 0; i < length; ++i) {
            this.writeShort(text.charAt(i));
        }

    }

    public final void writeUTF(String text) throws IOException {
        throw new UnsupportedOperationException();
    }
}
