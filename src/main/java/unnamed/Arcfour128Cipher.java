package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Adapts the RC4 stream cipher to the block cipher interface, using a key of at most 16 bytes (128
 * bits) and discarding the first 1536 key stream bytes after init.
 */
public class Arcfour128Cipher extends BlockCipherBase {

    // instance of Cipher
    private Cipher cipher;

    // name of the cipher
    public static String CIPHER_NAME = "arcfour128";

    /**
     * Creates a new Arcfour128Cipher object.
     */
    public Arcfour128Cipher() {
    }

    /**
     * to get its block size
     *
     * @return the block size
     */
    @Override
    public final int getBlockSize() {
        // RC4 is a stream cipher (JCE reports 0): the packet reader works in 8-byte blocks
        return 8;

    }

    /**
     * the init methed
     *
     * @param mode the cipher mode
     * @param iv the iv
     * @param key the key
     * @throws CipherException if any problems happen
     */
    @Override
    public final void init(int mode, byte[] iv, byte[] key)
        throws CipherException {

        // Keys longer than 16 bytes are cut to their first 16 bytes, so a 20-byte key uses bytes 0
        // to 15. Shorter keys are passed to RC4 unchanged.
        if (key.length > 16) {
            byte[] temp = new byte[16];
            System.arraycopy(key, 0, temp, 0, temp.length);
            key = temp;
        }

        try {
            cipher = Cipher.getInstance("RC4");

            SecretKeySpec keySpec = new SecretKeySpec(key, "RC4");

            // Mode 0 encrypts; any other value decrypts.
            cipher.init(((mode == 0) ? Cipher.ENCRYPT_MODE
                                     : Cipher.DECRYPT_MODE), keySpec);

            // discard the first 1536 bytes of the key stream
            byte[] temp = new byte[1];
            // Each one-byte update uses up one key stream byte, and the output is thrown away.
            // Both ends must discard the same 1536 bytes or their key streams will not line up.
            for (int i = 0; i < 1536; i++) {
                cipher.update(temp, 0, temp.length, temp, 0);

            }

        } catch (NoSuchPaddingException nsae) {
            throw new CipherException("Padding not supported");
        } catch (NoSuchAlgorithmException nsae) {
            throw new CipherException("Algorithm not supported");
        } catch (InvalidKeyException nsae) {
            throw new CipherException("Invalid encryption key");
        } catch (ShortBufferException nsae) {
            throw new CipherException("Short Buffer Exception");
        }
    }

    /**
     * the update method
     *
     * @param buffer the byte[]
     * @param off offset
     * @param len length
     * @return the buffer
     * @throws CipherException if any problems happen
     */
    @Override
    public final byte[] update(byte[] buffer, int off, int len)
        throws CipherException {

        // Needs init first, because the cipher is null until then. Per JCE, a zero len returns
        // null rather than an empty array.
        return cipher.update(buffer, off, len);
    }

}
