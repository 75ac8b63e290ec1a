package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DesKeyDerivation {
	static {
		"0123456789ABCDEF".toCharArray();
	}

	public static SecretKey deriveKey(final String p, final byte[] s, final int keyLen) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] password;
		try {
			password = p.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new Error("Mandatory US-ASCII character encoding is not supported by the VM");
		}
		final MessageDigest md5 = MessageDigest.getInstance("MD5");
		final byte[] seckey = new byte[keyLen];
		final int ml = keyLen & 0xFFFFFFF0;
		int n = ml + (((keyLen & 0xF) != 0x0) ? 16 : 0);
		final byte[] digest = new byte[n];
		n = 0;
		while (n + 16 <= digest.length) {
			md5.update(password, 0, password.length);
			md5.update(s, 0, s.length);
			final byte[] tmp = md5.digest();
			System.arraycopy(tmp, 0, digest, n, tmp.length);
			n += tmp.length;
			md5.update(tmp, 0, tmp.length);
		}
		System.arraycopy(digest, 0, seckey, 0, seckey.length);
		return new SecretKeySpec(seckey, "DESede");
	}
}
