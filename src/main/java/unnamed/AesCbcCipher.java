/*
 * Wraps the JCE AES cipher in CBC mode with no padding, with key and IV cut to 16 bytes. init
 * builds and sets up the cipher field, so it must run before getBlockSize or update; update then
 * streams data through that one cipher, which carries the chaining state from call to call.
 */
package unnamed;

public class AesCbcCipher extends BlockCipherBase
{

  public static String cipherName = "aes128-cbc";
  private javax.crypto.Cipher cipher;

  @Override
  public final int getBlockSize()
  {
    return cipher.getBlockSize();
  }

  @Override
  public final void init(int direction, byte[] IV, byte[] sharedSecret) throws CipherException
  {
    String jcePadding = "NoPadding"; // aes-cbc uses no padding

    // truncate key and IV to 128bits (=16bytes)
    if (IV.length > 16)
    {
      byte[] IV2 = new byte[16];
      System.arraycopy(IV, 0, IV2, 0, IV2.length);
      IV = IV2;
    }
    // Only the first 16 bytes are kept, so a 32-byte secret gives an AES-128 key; shorter arrays
    // stay as they are, and the JCE rejects invalid sizes, which ends up as a CipherException.
    if (sharedSecret.length > 16)
    {
      byte[] sharedSecret2 = new byte[16];
      System.arraycopy(sharedSecret, 0, sharedSecret2, 0, sharedSecret2.length);
      sharedSecret = sharedSecret2;
    }

    try
    {
      javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(sharedSecret, "AES");
      cipher = javax.crypto.Cipher.getInstance("AES/CBC/" + jcePadding);
      // direction 0 encrypts, anything else decrypts
      cipher.init((direction == 0 ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE),
                    key, new javax.crypto.spec.IvParameterSpec(IV));
    }
    catch (javax.crypto.NoSuchPaddingException e)
    {
      throw new CipherException("Padding not supported");
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      throw new CipherException("Algorithm not supported");
    }
    catch (java.security.InvalidKeyException e)
    {
      throw new CipherException("Invalid encryption key");
    }
    catch (java.security.InvalidAlgorithmParameterException e)
    {
      throw new CipherException("Invalid algorithm parameter");
    }
  }

  @Override
  public final byte[] update(byte[] data, int offset, int length) throws CipherException
  {
    // With no padding, input that does not fill a block is held inside the cipher, and the JCE
    // returns null when no full block is ready yet.
    return cipher.update(data, offset, length);
  }
}
