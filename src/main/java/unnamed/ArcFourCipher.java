/*
 * Wraps the platform RC4 cipher as a block cipher with an 8-byte block size, registered under the
 * name arcfour256. init builds and keys a fresh cipher and skips the start of its keystream.
 * update then runs each chunk through that cipher, so calls must come after init and in stream
 * order.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class ArcFourCipher extends BlockCipherBase {
    private Cipher cipher;
    public static String NAME = "arcfour256";

    public ArcFourCipher() {
    }

    @Override
    public final int getBlockSize() {
        // RC4 is a stream cipher (JCE reports 0): the packet reader works in 8-byte blocks
        return 8;
    }

    @Override
    public final void init(int mode, byte[] iv, byte[] key) throws CipherException {
        // Keys longer than 32 bytes are cut to their first 32 bytes (256 bits), and shorter keys
        // pass through unchanged.
        if (key.length > 32) {
            byte[] newKey = new byte[32];
            System.arraycopy(key, 0, newKey, 0, newKey.length);
            key = newKey;
        }
        try {
            cipher = Cipher.getInstance("RC4");
            SecretKeySpec skey = new SecretKeySpec(key, "RC4");
            // Mode 0 encrypts, and any other value decrypts.
            cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skey);
            // discard the first 1536 bytes of keystream
            byte[] tmp = new byte[1];
            for (int i = 0; i < 1536; i++) {
                // Each one-byte update advances the keystream by one byte, so 1536 calls skip
                // exactly 1536 bytes before the first real update.
                cipher.update(tmp, 0, tmp.length, tmp, 0);
            }
        } catch (NoSuchPaddingException ex) {
            throw new CipherException("Padding not supported");
        } catch (NoSuchAlgorithmException ex) {
            throw new CipherException("Algorithm not supported");
        } catch (InvalidKeyException ex) {
            throw new CipherException("Invalid encryption key");
        } catch (ShortBufferException ex) {
            throw new CipherException("Short Buffer Exception");
        }
    }

    @Override
    public final byte[] update(byte[] input, int offset, int len) throws CipherException {
        return cipher.update(input, offset, len);
    }
}
