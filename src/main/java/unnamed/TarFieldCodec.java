package unnamed;

/**
 * Low-level codecs for the fixed-width octal / ASCII / NUL-termination fields
 * that make up a tar header. Pure byte[]↔long / byte[]↔String
 * conversion — no streams, no state.
 *
 * <p>Octal fields are space-padded and NUL/space-terminated; strings are
 * NUL-padded to field width.
 */
public final class TarFieldCodec {

    /**
     * Parses an octal number from {@code header[offset..offset+length)}.
     * Skips leading spaces and zeros; stops at a NUL byte or at a space
     * after the first digit.
     */
    public static long parseOctal(byte[] header, int offset, int length) {
        // Accumulates three bits per digit, e.g. "0000755 " gives 7*64 + 5*8 + 5 = 493. Bytes
        // outside '0'..'7' are not rejected and feed their raw offset into the result.
        long result = 0;
        boolean foundStartingDigit = false;
        int end = offset + length;
        for (int i = offset; i < end; ++i) {
            byte currentByte = header[i];
            if (currentByte == 0) {
                break;
            }
            // Leading spaces and zeros are skipped only before the first nonzero digit; once a
            // digit is seen, a zero is a real digit and a space ends the number.
            if (currentByte == (byte) ' ' || currentByte == '0') {
                if (!foundStartingDigit) {
                    continue;
                }
                if (currentByte == (byte) ' ') {
                    return result;
                }
            }
            foundStartingDigit = true;
            // No overflow check: a field longer than 21 digits shifts high bits out of the long.
            result = (result << 3) + (currentByte - '0');
        }
        // An all-space, all-zero or NUL-led field yields 0.
        return result;
    }

    /**
     * Reads an ASCII string from {@code header[offset..offset+length)}. Stops at
     * the first NUL byte; returned string is at most {@code length} characters.
     */
    public static StringBuffer readAscii(byte[] header, int offset, int length) {
        StringBuffer result = new StringBuffer(length);
        int end = offset + length;
        for (int i = offset; i < end; ++i) {
            byte currentByte = header[i];
            if (currentByte == 0) {
                break;
            }
            // Each byte is widened as signed, so bytes 0x80..0xFF become chars U+FF80..U+FFFF, not
            // Latin-1.
            result.append((char) currentByte);
        }
        return result;
    }

    /**
     * Writes a string into {@code outbuf[offset..offset+length)} as ASCII bytes,
     * NUL-padding any tail not covered by the string.
     *
     * @return the new offset ({@code offset + length})
     */
    public static int writeAscii(StringBuffer value, byte[] outbuf, int offset, int length) {
        int idx;
        // Characters past the field width are dropped without error; each char is narrowed to its
        // low byte.
        for (idx = 0; idx < length && idx < value.length(); ++idx) {
            outbuf[offset + idx] = (byte) value.charAt(idx);
        }
        for (; idx < length; ++idx) {
            outbuf[offset + idx] = 0;
        }
        return offset + length;
    }

    /**
     * Writes a long as an octal number into {@code outbuf[offset..offset+length)}:
     * right-aligned octal digits, space-padded on the left, followed by a space
     * and a trailing NUL byte.
     *
     * @return the new offset ({@code offset + length})
     */
    public static int writeOctal(long value, byte[] outbuf, int offset, int length) {
        int idx = length - 1; // Position of last byte

        // Layout for length 8 and value 493 is "    755", then a space, then NUL.
        outbuf[offset + idx] = 0;
        --idx;
        outbuf[offset + idx] = (byte) ' ';
        --idx;

        if (value == 0) {
            outbuf[offset + idx] = '0';
            --idx;
        } else {
            long remainingBits = value;
            // When the value needs more digits than the field holds, the high digits are silently
            // lost.
            while (idx >= 0 && remainingBits > 0) {
                outbuf[offset + idx] = (byte) ((byte) '0' + (byte) (remainingBits & 7));
                remainingBits >>= 3;
                --idx;
            }
        }

        while (idx >= 0) {
            outbuf[offset + idx] = (byte) ' ';
            --idx;
        }

        return offset + length;
    }

    /**
     * Same as {@link #writeOctal} but without the trailing NUL: the digits and
     * the terminating space fill the entire field.
     *
     * @return the new offset ({@code offset + length})
     */
    public static int writeOctalTruncated(long value, byte[] outbuf, int offset, int length) {
        // Formats into a field one byte wider, then copies only the first length bytes, dropping
        // the NUL so the space becomes the last byte.
        byte[] buf = new byte[length + 1];
        writeOctal(value, buf, 0, length + 1);
        System.arraycopy(buf, 0, outbuf, offset, length);
        return offset + length;
    }

    /**
     * Writes a long as an octal number into {@code outbuf[offset..offset+length)},
     * with the digits followed by a NUL byte and a final space.
     *
     * @return the new offset ({@code offset + length})
     */
    public static int writeOctalNulTerminated(long value, byte[] outbuf, int offset, int length) {
        writeOctal(value, outbuf, offset, length);
        // Relies on writeOctal having placed NUL at length-1 and space at length-2; this swaps
        // them.
        outbuf[offset + length - 1] = ' ';         // Replace the trailing NUL
        outbuf[offset + length - 2] = 0;           // Replace the terminating space
        return offset + length;
    }

    /**
     * Returns the sum of the bytes taken as unsigned values, as used for the
     * tar header checksum.
     */
    public static long unsignedSum(byte[] buf) {
        long result = 0;
        for (int idx = 0; idx < buf.length; ++idx) {
            // Masking with 0xFF treats each byte as unsigned, so 0xFF adds 255 rather than -1.
            result += (0xFF & buf[idx]);
        }
        return result;
    }
}
