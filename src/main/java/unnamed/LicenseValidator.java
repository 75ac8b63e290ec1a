package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * static routine for license key verification.
 * 
 * <pre>
 * the license key is a hex string of bytes consisting of following pieces:
 * - name and email: <name>|<email>	-- 63 bytes most.
 * - type: 0 / 1 / 2.				-- 1 byte.
 * - expiry time: 64-bit number.	-- 8-bytes timestamp when to expire.
 * - MD5 hash of the preceding pieces and the salt.
 * </pre>
 */

public class LicenseValidator
{
	public static Log log = LogFactory.getLog(LicenseValidator.class);
	public static int licenseBlobLength = 63;
	public static int timestampLength = 8;

	public LicenseValidator() {
	}

	/**
	 * validate license key.
	 */
	public static boolean validateLicense(String key) {
		try {
			if (key == null) {
				return false;
			}

			byte[] bytes = null;
			try {
				bytes = AppUtils.fromHexString(key);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			// A key that is not valid hex, or that decodes to fewer than 40 bytes, is rejected at
			// this point. Any later read past the end of a short array ends in the outer catch and
			// returns false.
			if (bytes == null || bytes.length < 40) {
				return false;
			}

			byte[] nameEmailBytes = new byte[licenseBlobLength];
			int unSignedIndex = 0;

			// The name and email end at the first zero byte. If the first 63 bytes contain no
			// zero, unSignedIndex stops at 62 and only the first 62 bytes are kept.
			for (int i = 0; i < nameEmailBytes.length; i ++) {
				unSignedIndex = i;
				if (bytes[i] == 0) {
					break;
				}
			}

			byte[] nameEmailBytes2 = new byte[unSignedIndex];
			for (int i = 0; i < nameEmailBytes.length && i < unSignedIndex; i ++) {
				nameEmailBytes2[i] = bytes[i];
			}

			try {
				String unHexedString = new String(nameEmailBytes2, "UTF-8");

				// get the | index.
				int sepIndex = unHexedString.indexOf("|");
				// Rejects a key with no separator, and also one whose name part is empty
				// (separator at index 0).
				if (sepIndex <= 0) {
					return false;
				}
				else {
					AppContext.getInstance().lastDirectory = unHexedString.substring(0, sepIndex);
					AppContext.getInstance().lastFile = unHexedString.substring(sepIndex + 1);
				}
			}
			catch (UnsupportedEncodingException e) {
				log.error(e);
				return false;
			}

			// get the license type.
			AppContext.getInstance().messageCount = bytes[licenseBlobLength];

			// get the license expiry.
			AppContext.getInstance().startTime = readTimestamp(bytes, licenseBlobLength + 1);

			// The hash covers bytes 0 to 71: the 63-byte name block, the type byte and the 8-byte
			// expiry. Everything after byte 71 is the fingerprint.
			byte[] forwardMd5HexedBytes = new byte[licenseBlobLength + 1 + timestampLength];
			for (unSignedIndex = 0; unSignedIndex < licenseBlobLength + 1 + timestampLength; unSignedIndex ++) {
				forwardMd5HexedBytes[unSignedIndex] = bytes[unSignedIndex];
			}
			String hexHash = AppUtils.toHexString(forwardMd5HexedBytes);

			byte[] fingerprintedBytes = new byte[bytes.length - licenseBlobLength - 1 - timestampLength];
			for (unSignedIndex = licenseBlobLength + 1 + timestampLength; unSignedIndex < bytes.length; unSignedIndex ++) {
				fingerprintedBytes[unSignedIndex - licenseBlobLength - 1 - timestampLength] = bytes[unSignedIndex];
			}
			String fprint = AppUtils.toHexString(fingerprintedBytes);

			// compute the license ending. Without a salt no fingerprint can be trusted.
			if (AppContext.getInstance().licenseSalt == null) {
				AppContext.getInstance().licensed = false;
				return false;
			}
			// The expected fingerprint is md5Hex(hex(bytes 0 to 71) + md5Hex(salt)). The
			// comparison is on hex strings.
			String firstHalf = hexHash + md5Hex(AppContext.getInstance().licenseSalt);
			firstHalf = md5Hex(firstHalf);

			// license does not match.
			if (!firstHalf.equals(fprint)) {
				return false;
			}

			long now = System.currentTimeMillis();

			// Type 1 is accepted with no expiry check.
			if (AppContext.getInstance().messageCount == 1) {
				AppContext.getInstance().licensed = true;
				return true;
			}
			// check if it's expired.
			else if (AppContext.getInstance().messageCount == 0) {
				// "forever" licenses never expire; others must lie within the valid window.
				if (AppContext.getInstance().startTime != Long.MAX_VALUE &&
					(now >= AppContext.getInstance().startTime ||
					 now <= AppContext.getInstance().startTime - 9072000000L)) {
					return false;
				}

				AppContext.getInstance().licensed = true;
				return true;
			}
			else if (AppContext.getInstance().messageCount == 2) {
				// Type 2 is accepted only with a Long.MAX_VALUE expiry. For one email suffix,
				// licenseDomain must also end with the matching domain.
				if (AppContext.getInstance().startTime == Long.MAX_VALUE) {
					if (AppContext.getInstance().lastFile.endsWith("@vendor.example")) {
						if (AppContext.getInstance().licenseDomain != null &&
							AppContext.getInstance().licenseDomain.endsWith("vendor.example")) {
							AppContext.getInstance().licensed = true;
							return true;
						}
						else {
							AppContext.getInstance().licensed = false;
							return false;
						}
					}

					AppContext.getInstance().licensed = true;
					return true;
				}
			}

			// Any other type byte is rejected here.
			return false;
		}
		catch(Exception e) {
			log.error(e);
			System.out.println("Exception happened in the key validation.");
			e.printStackTrace();
		}

		AppContext.getInstance().licensed = false;
		return false;
	}

	/**
	 * Reads 8 bytes big-endian. Example: 00 00 00 00 00 00 01 02 gives 0x0102 = 258. The 0xff mask
	 * keeps negative bytes from sign-extending. Because the shift clears the low byte, the XOR
	 * acts like OR.
	 */
	public static long readTimestamp(byte[] bytes, int offset) {
		long ret = 0;
		for (int k = 0; k < timestampLength; k++) {
			ret <<= 8;
			ret ^= ((long)(bytes[k + offset]) & 0x00ffL);
		}

		return ret;
	}

	/**
	 * get a digest from a byte array.
	 * 
	 * @param from byte array that contains the contents to be digested.
	 * @param digestName MD5 / SHA-1, etc. 
	 * @return bytes for the digestion.
	 */
	public static final byte[] digest(byte[] from, String digestName) throws NoSuchAlgorithmException
	{
        MessageDigest digester = MessageDigest.getInstance(digestName);
        digester.reset();
        digester.update(from);
        return digester.digest();
    }

	/**
	 * return the hashed value of a string.
	 */
	public static final String hashText(String text, String hashName) throws NoSuchAlgorithmException
	{
		// getBytes() uses the platform default charset, so non-ASCII text can hash differently on
		// different machines.
		byte[] hash = digest(text.getBytes(), hashName);
        return AppUtils.toHexString(hash);
    }

	/**
	 * get the md5 digest value for a string.
	 */
	public static final String md5Hex(String string) {
		// A null string is hashed as the empty string.
		if (string == null) string = "";

		String ret = "";
		try {
			ret = hashText(string, "MD5");
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Returns "" if MD5 is unavailable, and "" never equals a real hex digest.
		return ret;
	}

	/**
	 * get the "super-fingerprinting" of the string, by sampling some chars.
	 */
	public static final String sampleChars(String src) {
		if (src == null) return null;
		// Strings shorter than 13 characters are returned unchanged. Longer ones keep the
		// characters at indices 1, 2, 4, 7 and 12: "abcdefghijklm" gives "bcehm".
		if (src.length() < 13) return src;

		String ret = "";
		ret += src.charAt(1);
		ret += src.charAt(2);
		ret += src.charAt(4);
		ret += src.charAt(7);
		ret += src.charAt(12);

		return ret;
	}

	/**
	 * return the hashed value of a string.
	 */
	public static final String sha1Hex(String string) {
		if (string == null) string = "";

		String ret = "";
		try {
			// "SHA" is the Java name for SHA-1. As with md5Hex, null input is hashed as "" and a
			// missing algorithm gives "".
			ret = hashText(string, "SHA");
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
