/*
 * Turns bytes into lowercase hex, two digits per byte, optionally split into groups and
 * upper-cased.
 */
package unnamed;

public final class HexUtil {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private static StringBuffer insertSeparators(StringBuffer hexString, int groupSize, char separator) {
        int nBytes;
        // Input that is no longer than one group is returned as it is.
        if ((nBytes = hexString.length() / 2) <= groupSize) {
            return hexString;
        }
        StringBuffer buffer = new StringBuffer(hexString.length() + (nBytes / groupSize - 1));
        int step = groupSize * 2;
        for (int i = 0; i < hexString.length(); i++) {
            // A separator goes before every group after the first; for example, hex a1b2c3 with
            // groupSize 1 and ':' gives a1:b2:c3.
            if (i > 0 && i % step == 0) {
                buffer.append(separator);
            }

            buffer.append(hexString.charAt(i));
        }

        return buffer;
    }

    public static String toHex(byte[] data, boolean uppercase, int groupSize, char groupSeparator) {
        if (data == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            int unsignedByte;
            // The high nibble picks the first digit and the low nibble the second, and masking
            // with 0xff keeps negative bytes in the range 0 to 255.
            buffer.append(HEX_DIGITS[(unsignedByte = data[i] & 0xff) >>> 4]);
            buffer.append(HEX_DIGITS[unsignedByte & 0xf]);
        }

        if (groupSize > 0) {
            buffer = HexUtil.insertSeparators(buffer, groupSize, groupSeparator);
        }
        if (uppercase) {
            return buffer.toString().toUpperCase();
        }
        return buffer.toString();
    }
}
