package unnamed;

import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Text to bytes in a named character set.
 */
public final class TextEncoding {

	public static byte[] getBytes(String text, String charset) {
		// The character set is given by name; EncodingUtil does the conversion.
		return EncodingUtil.getBytes(text, charset);
	}
}
