package unnamed;

public final class Base64Util {

    private Base64Util() { // prevent instantiation
    }

    /**
     * Encode an array of bytes in base 64, with fixed-length lines.
     *
     * @param data     The raw bytes to encode.
     * @param start    No. of blanks to prefix to the encoded string
     * @param colSize  The length of a line.
     */
    public static byte[] encodeFormatted(byte[] data, int start, int colSize) throws Base64FormatException {
        // Both argument checks throw inside this try and are caught below, so a bad colSize or
        // start yields null, not an exception.
        try {
            // Lines must hold whole four-character groups, because a newline is only ever inserted
            // right after a group.
            if (colSize % 4 != 0) {
                throw new Base64FormatException("error in encodeFormatted - colSize not a multiple of 4.");
            }

            if (start >= colSize) {
                throw new Base64FormatException("error in encodeFormatted - start is not less than colSize.");
            }

            final int dataLength = data.length;

            // lines start with a "start" field
            final int outputSize = start + ((dataLength % 3 == 0) ?
                ((dataLength / 3) * 4) :          // output size when no loss occurs.
                (((dataLength / 3) + 1) * 4)      // output size when a loss occurs.
            );

          // the buffer will contain an additional newline character each
          // for every linesize characters. Count to know the bufferlength.
          final int bufferLength = outputSize + (((outputSize - 1) / colSize) + 1);
          final byte[] buffer = new byte[bufferLength];

          // we prefix the string with a 'start' number of blanks
          for (int i = 0; i < start; i++) {
              buffer[i] = ' ';
          }

          int pos = start;

          // Runs only over complete three-byte groups; a remainder of one or two bytes is padded
          // with '=' by the switch below.
          for (int i = 0; i <= dataLength - 3; i += 3) {
              encode3Bytes(data[i], data[i + 1], data[i + 2], 3, buffer, pos);
              pos += 4;

              // A full line plus its newline takes colSize + 1 bytes, so a line is complete when
              // pos lands on colSize within that period. The leading blanks count toward the first
              // line.
              if ((pos % (colSize + 1)) == colSize) {
                  buffer[pos++] = '\n';
              }
          }

          // convert any remaining bytes and add equals sign(s) at the end..
          switch (dataLength % 3) {
            case 1:
                encode3Bytes(data[dataLength - 1], (byte) 0, (byte) 0, 1, buffer, pos);
                pos += 4;
                break;
            case 2:
                encode3Bytes(data[dataLength - 2], data[dataLength - 1], (byte) 0, 2, buffer, pos);
                pos += 4;
                break;
          }

          // The final newline is written only if room is left; with no room, the last line must
          // already end in a newline, otherwise the size arithmetic above disagreed with what was
          // written.
          if (pos < bufferLength) {
              buffer[pos] = '\n';
          } else if (buffer[pos - 1] != '\n') {
              System.err.println("wierdness in formatted base 64 : bufferlength ("
                      + pos + ") != 1 + outputsize (" + bufferLength + ")");
          }

          return buffer;
        } catch (Base64FormatException e) {
            // Argument errors are swallowed and reported only as a null result.
            return null;
        } catch (Exception e) {
            System.err.println("unexpected error in base 64 encoding");
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decodeFormatted(byte[] input) {
        try {
            // number of Base64 characters seen; must end up a multiple of 4
            int linesHad4 = 0;

            // Three output bytes per four input characters is an upper bound, since whitespace and
            // padding only shrink the output.
            final byte[] target = new byte[(int) (input.length * 0.75)];
            int sourceChar = 0;
            int targetPos = 0;
            final byte[] fourBytes = new byte[4];
            int fourPos = 0;

            for (int i = 0; i < input.length; ++i) {
                sourceChar = input[i];

                if ((sourceChar >= 'A') && (sourceChar <= 'Z')) {
                    fourBytes[fourPos++] = (byte) sourceChar;

                    ++linesHad4;
                } else if ((sourceChar >= 'a') && (sourceChar <= 'z')) {
                    fourBytes[fourPos++] = (byte) sourceChar;
                    ++linesHad4;
                } else if ((sourceChar >= '0') && (sourceChar <= '9')) {
                    fourBytes[fourPos++] = (byte) sourceChar;
                    ++linesHad4;
                } else if ((sourceChar == '+') || (sourceChar == '/') || (sourceChar == '=')) {
                    fourBytes[fourPos++] = (byte) sourceChar;
                    ++linesHad4;
                } else {
                    // Whitespace is skipped silently; any other character makes the whole input
                    // invalid.
                    if (" \r\n\t\f".indexOf((char) sourceChar) == -1) {
                        return null;
                    }
                }

                // Decodes one group as soon as four significant characters have been collected,
                // regardless of line breaks between them.
                if (fourPos == 4) {
                    final int flush = decode4Bytes(fourBytes);

                    target[targetPos++] = (byte) ((flush & 0x00FF0000) >> 16);

                    // Only the last character of the group is checked for '=', so a '=' earlier in
                    // a group is decoded as zero bits rather than rejected.
                    if (sourceChar != '=') {
                        target[targetPos++] = (byte) ((flush & 0x00FF00) >> 8);
                        target[targetPos++] = (byte) (flush & 0x0000FF);
                    } else {      // '=' padding: the padded bits must be zero.
                          // This looks at the raw previous input byte, so whitespace between two
                          // '=' characters is treated as single padding.
                          if (input[(i - 1)] == '=') {
                              // With "==" only one byte is real; nonzero bits in the second byte
                              // mean non-canonical input and are rejected.
                              if ((flush & 0xFF00) > 0x00) {
                                  return null;
                              }
                          } else {
                            target[targetPos++] = (byte) ((flush & 0xFF00) >> 8);

                              // With a single '=' two bytes are real; the third must be zero.
                              if ((flush & 0xFF) > 0x00) {
                                  return null;
                              }
                          }
                      }

                    fourPos = 0;
                }
              } // for

            // Input that does not end on a full group of four characters is rejected.
            if ((linesHad4 % 4) != 0) {
                return null;
            }

            final byte[] result = new byte[targetPos];

            System.arraycopy(target, 0, result, 0, targetPos);

            return result;
        } catch (Exception e) {
            return null;
        }

    }

    /***
     * Encodes up to three bytes into four Base64 characters at the given offset,
     * padding with '=' when numBytes is less than 3.
     *
     * @param numBytes The number of significant input bytes (1, 2 or 3).
     */
    private static void encode3Bytes(byte oneByte, byte secondByte, byte thiredByte, int numBytes, byte[] buffer, int offset) throws Base64FormatException {
        // The first byte is not masked: it is sign-extended, but the masks below only look at bits
        // 0 to 23, which still hold its value.
        final int integer = (oneByte << 16) | ((secondByte << 8) & 0xFF00) | (thiredByte & 0xFF);
        // Splits the 24 bits into four 6-bit values, most significant first, so each is 0..63.
        final byte byte0 = (byte) ((integer & 0x00FC0000) >> 18);
        final byte byte1 = (byte) ((integer & 0x0003F000) >> 12);
        final byte byte2 = (byte) ((integer & 0x00000FC0) >> 6);
        final byte byte3 = (byte) (integer & 0x0000003F);

        buffer[offset + 0] = encodeSixBits(byte0);
        buffer[offset + 1] = encodeSixBits(byte1);

        if (numBytes == 1) {
            buffer[offset + 2] = '=';
            buffer[offset + 3] = '=';
        } else {
            buffer[offset + 2] = encodeSixBits(byte2);

            if (numBytes == 2) {
                buffer[offset + 3] = '=';
            } else {
                buffer[offset + 3] = encodeSixBits(byte3);
            }
        }
    }

    /***
     * Converts a 6-bit value to its Base64 character.
     * @param value value to convert
     * @exception Base64FormatException if value is not in the range 0..63
     */
    private static byte encodeSixBits(byte value) throws Base64FormatException {
        if (value < 26) {
            return (byte) ('A' + value);
        } else if (value < 52) {
            return (byte) (('a' - 26) + value);
        } else if (value < 62) {
            return (byte) (('0' - 52) + value);
        } else if (value == 62) {
            return '+';
        } else if (value == 63) {
            return '/';
        } else {
            throw new Base64FormatException(("erroroneous value " + ((char) value) + " passed in convertFrom6bit"));
        }
    }

    /***
     * Converts a Base64 character to its 6-bit value; '=' yields 0.
     * @param sixBits the Base64 character
     * @exception Base64FormatException if the character is beyond 'z'
     */
    private static byte decodeSixBits(byte sixBits) throws Base64FormatException {
        if (sixBits == '+') {
            return 62;
        } else if (sixBits == '/') {
            return 63;
        } else if (sixBits == '=') {
            return 0;
        } else if (sixBits <= '9') {
            return (byte) ((sixBits - ('0' - 52)));
        } else if (sixBits <= 'Z') {
            return (byte) ((sixBits - ('A')));
        } else if (sixBits <= 'z') {
            return (byte) ((sixBits - ('a' - 26)));
        } else {
            throw new Base64FormatException(("erroroneous value " + ((char) sixBits) + " passed in convertTo6bit"));
        }
    }

    /***
     * Combines four Base64 characters into a 24-bit value.
     * @param quad the four Base64 characters
     * @exception Base64FormatException if a character cannot be decoded
     */
    private static int decode4Bytes(byte[] quad) throws Base64FormatException {
        final int value = (decodeSixBits(quad[0]) << 18) + (decodeSixBits(quad[1]) << 12) + (decodeSixBits(quad[2]) << 6)
                          + decodeSixBits(quad[3]);

        return value;
    }
}
