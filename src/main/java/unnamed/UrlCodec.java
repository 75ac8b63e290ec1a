/*
 * Percent-encodes bytes in form-URL style: bytes in a safe set are copied unchanged, a space
 * becomes '+', and every other byte becomes '%' plus two uppercase hex digits. decode reverses
 * this. encodeString takes a string's bytes in the given charset, encodes them with the default
 * set and returns ASCII text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public final class UrlCodec
{
	/**
	 * Indexed by unsigned byte value 0 to 255.
	 */
	public static final BitSet SAFE_CHARS = new BitSet(256);
	
	static
	{
        for (int i = 'a'; i <= 'z'; i++)
        {
        	SAFE_CHARS.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++)
        {
        	SAFE_CHARS.set(i);
        }
        for (int i = '0'; i <= '9'; i++)
        {
        	SAFE_CHARS.set(i);
        }
        SAFE_CHARS.set('-');
        SAFE_CHARS.set('_');
        SAFE_CHARS.set('.');
        SAFE_CHARS.set('*');
        // A space is placed in the set so encode takes the safe branch and then replaces it with
        // '+'.
        SAFE_CHARS.set(' '); // encode as +
        // NB: tilde (~) encoded as %7E
	}
	
    public static final byte[] encode(BitSet safe, byte[] bytes)
    {
        if (bytes == null) { return null; }
        if (safe == null) { safe = SAFE_CHARS; }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for(int i = 0; i < bytes.length; i++)
        {
        	int b = (int) bytes[i];

        	// Turns signed bytes into unsigned values, e.g. 0xE9 read as -23 becomes 233 and is
        	// written as "%E9".
        	if (b < 0) { b = 256 + b; }

            if (safe.get(b))
            {
            	if (b == ' ')
            	{
            		b = '+';
            	}
                baos.write(b);
            } //if safe
            else
            {
                baos.write('%');
                // For '/' (47): 47 >> 4 is 2 and 47 & 0xF is 15, giving "%2F".
                char hex1 = Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16));
                char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, 16));
                baos.write(hex1);
                baos.write(hex2);
            } //not safe
        } //loop for each byte
        return baos.toByteArray();
    } //encode

    public static final byte[] decode(byte[] bytes) throws ResourceException
    {
        if (bytes == null) { return null; }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for(int i = 0; i < bytes.length; i++)
        {
            int b = bytes[i];
            if (b == '+')
            {
                b = ' ';
            }
            else if (b == '%')
            {
                try
                {
                    // For "%2F" the digits are 2 and 15, so b = (2 << 4) + 15 = 47, which is '/'.
                    int u = Character.digit((char) bytes[++i], 16);
                    int l = Character.digit((char) bytes[++i], 16);
                    if (u == -1 || l == -1) { throw new ResourceException("Invalid URL encoding"); }
                    b = (char) ((u << 4) + l);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A truncated escape such as a trailing "%4" reads past the end of the array
                    // and is reported as invalid encoding.
                    throw new ResourceException("Invalid URL encoding");
                }
            }
            baos.write(b);
        } //loop for each byte
        return baos.toByteArray();
    } //decode
   
    private static byte[] encodeSafe(byte[] bytes)
    {
       return encode(SAFE_CHARS, bytes);
    } //encodeSafe
    
	public final String encodeString(String s, String charSet) throws UnsupportedEncodingException
	{
		if(s == null) 
			return null;
		
		byte[] bytes = s.getBytes(charSet);
		byte[] encodedBytes = encodeSafe(bytes);
		// The encoded bytes are all ASCII characters, so US-ASCII decodes them exactly.
		return new String(encodedBytes, "US-ASCII");
	}
	
} //class UrlCodec
