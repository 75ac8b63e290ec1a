/*
 * Wraps the standard Java AES cipher in CBC mode with no padding behind the BlockCipherBase
 * operations. init builds a fresh Cipher from the key and IV, and getBlockSize and update then
 * delegate to it, so init must run before either.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher extends BlockCipherBase
{
	public static String algorithmName = "aes256-cbc";
	
	private Cipher cipher;
	
	@Override
	public final int getBlockSize()
	{
		return cipher.getBlockSize();
	}
	
	//initialise the cipher for read/write
	@Override
	public final void init(int mode, byte[] iv, byte[] key) throws CipherException
	{
		String padText = "NoPadding";

		//check for key/iv lengths and truncate if necessary
		if (iv.length > 16)
		{
			// IVs longer than 16 bytes keep only their first 16; a 20-byte IV loses its last 4.
			// Shorter ones pass through unchanged.
			byte[] t = new byte[16];
			System.arraycopy(iv, 0, t, 0, t.length);
			iv = t;
		}
		if (key.length > 32)
		{
			// Keys keep at most their first 32 bytes, and shorter keys are passed on as they are.
			byte[] t = new byte[32];
			System.arraycopy(key, 0, t, 0, t.length);
			key = t;
		}

				try
				{
				
					SecretKeySpec subKeySpec = new SecretKeySpec(key, "AES");					
					
					cipher = Cipher.getInstance("AES/CBC/" + padText);
			
					// Mode 0 selects encryption, and every other value selects decryption.
					cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE , subKeySpec, new IvParameterSpec(iv));
				}
				catch(NoSuchPaddingException e)
				{
					throw new CipherException("Padding not supported");
				}
				catch(NoSuchAlgorithmException e)
				{
					throw new CipherException("Algorithm not supported");
				}
				catch(InvalidKeyException e)
				{
					throw new CipherException("Invalid encryption key");
				}
				catch (InvalidAlgorithmParameterException e)
				{
					throw new CipherException("Invalid algorithm parameter");
				}
				
				
	}
	
	@Override
	public final byte[] update(byte[] in, int off, int len) throws CipherException
	{
		// Output covers whole blocks only, and trailing partial-block bytes stay buffered in the
		// cipher.
		return cipher.update(in, off, len);
	}

}
