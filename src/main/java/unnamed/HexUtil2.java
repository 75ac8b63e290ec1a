/*
 * Converts bytes to lowercase hex, two characters per byte. The spaced and formatted variants
 * build that string first, then add a space after every `space` hex characters and, when
 * formatted, a newline after every `width` characters.
 */
package unnamed;

/**
 * Converts byte data into hex text.
 */
public final class HexUtil2 {

	public static String toHex(byte[] data) {
		StringBuffer sb = new StringBuffer(data.length * 2);

		for (int i = 0; i < data.length; i++) {
			sb.append(hexByte(data[i]));
		}

		return sb.toString();
	}

	private static String hexByte(byte data) {
		char bytes[] = { 
				'0', '1', '2', '3', '4', '5', '6', '7', 
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' 
		};
		// Masking after the shift keeps negative bytes in range; for example, (byte)0xA5 gives
		// "a5".
		char[] byteChar = new char[] { bytes[(data >> 4) & 0xf], bytes[data & 0xf] };
		return new String(byteChar);
	}
	
	public static String toSpacedHex(byte [] data, int space) {
		String s = toHex(data);
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i<s.length(); i++) {
			sb.append(s.charAt(i));
			// Counts hex characters, not bytes, so space 2 gives "a5 0f " with a trailing space.
			if ((i+1) % space == 0)
				sb.append(" ");
		}
		return sb.toString();
	}
	
	public static String toFormattedHex(byte [] data, int space, int width) {
		String s = toHex(data);
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i<s.length(); i++) {
			sb.append(s.charAt(i));
			if ((i+1) % space == 0)
				sb.append(" ");
			if ((i+1) % width == 0) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	
}
