package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Use the RC4 Java Cipher.
 */
public class RC4Cipher extends BlockCipherBase {

  public static String ALGORITHM = "arcfour";
	
	private Cipher cipher;
	
  @Override
  public final int getBlockSize() {
    // RC4 is a stream cipher (JCE reports 0): the packet reader works in 8-byte blocks
    return 8;
  }

  /**
   * Mode 0 encrypts, any other mode decrypts. The second argument is not used.
   */
  @Override
  public final void init(int opmode, byte[] iv, byte[] key) throws CipherException {
    
  	// Truncate keys to 128 bits.
		if (key.length > 16) {
			// For example, a 20-byte key keeps only bytes 0 to 15. Keys of 16 bytes or fewer are
			// used unchanged.
			byte[] _128key = new byte[16];
			System.arraycopy(key, 0, _128key, 0, _128key.length);
			key = _128key;
		}
		
		try {
			// Each init creates a fresh cipher, so the keystream restarts from its beginning. The
			// previous stream state is discarded.
			cipher = Cipher.getInstance("RC4");
			SecretKeySpec rc4Spec = new SecretKeySpec(key, "RC4");
			cipher.init((opmode == 0)? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, rc4Spec);
		} catch (NoSuchPaddingException e) {
			throw new CipherException("Padding not supported");
		} catch (NoSuchAlgorithmException e) {
			throw new CipherException("Algorithm not supported");
		} catch (InvalidKeyException e) {
			throw new CipherException("Invalid encryption key");
		}
		
  }

  @Override
  public final byte[] update(byte[] buf, int off, int len) throws CipherException {
    // RC4 needs no padding, so the bytes come back at once with no buffering between calls.
    return cipher.update(buf, off, len);
  }  
}
