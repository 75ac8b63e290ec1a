package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts (site and proxy passwords) with a key derived from a given key text, as
 * Base64 text. AES-GCM with the nonce taken from an HMAC of the text, so the same text and key
 * always give the same result (the master key derived from the cipher seed depends on that), and
 * a wrong key or a damaged text gives SiteException.
 */
public final class CipherFactory {
    private static final byte[] SALT = "DalriNex sites".getBytes(StandardCharsets.UTF_8);
    private static final Map ciphers = new HashMap();

    private final SecretKeySpec aesKey;
    private final SecretKeySpec macKey;

    private CipherFactory(String key) throws FtpSite.SiteException {
        try {
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 4096 rounds give 32 bytes: the first 16 are the AES-128 key, the last 16 the HMAC
            // key.
            byte[] k = f.generateSecret(new PBEKeySpec(key.toCharArray(), SALT, 4096, 256)).getEncoded();
            aesKey = new SecretKeySpec(Arrays.copyOfRange(k, 0, 16), "AES");
            macKey = new SecretKeySpec(Arrays.copyOfRange(k, 16, 32), "HmacSHA256");
        } catch (Exception e) {
            throw new FtpSite.SiteException(e.getMessage());
        }
    }

    /**
     * The cipher of the given key; null means the default key (the one sites.xml uses when the
     * user has set no master password).
     */
    public static synchronized CipherFactory forKey(String key) throws FtpSite.SiteException {
        if (key == null) {
            // The default key text is resolved before the lookup, so it shares a cache entry with
            // an explicit key of the same text.
            key = GlobalOptions.getInstance().getDecodedRegisterCode();
        }

        // Derived ciphers stay cached for the program's life, one per key text; synchronized keeps
        // one derivation per key.
        CipherFactory c = (CipherFactory) ciphers.get(key);

        if (c == null) {
            c = new CipherFactory(key);
            ciphers.put(key, c);
        }

        return c;
    }

    public static CipherFactory getCipher(String seed) throws FtpSite.SiteException {
        return forKey(seed);
    }

    public final String encrypt(String text) throws FtpSite.SiteException {
        if (text == null) {
            return null;
        }

        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);
            // The nonce is the first 12 bytes of the text's HMAC-SHA256, so equal texts under one
            // key give equal output.
            byte[] nonce = Arrays.copyOf(mac.doFinal(plain), 12);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(plain);
            // Layout: 12-byte nonce, then ciphertext and 16-byte tag; a 3-byte text gives 31
            // bytes, 44 Base64 characters.
            byte[] out = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new FtpSite.SiteException(e.getMessage());
        }
    }

    public final String decrypt(String text) throws FtpSite.SiteException {
        if (text == null) {
            return null;
        }

        try {
            byte[] in = Base64.getDecoder().decode(text.trim());
            // 28 = 12-byte nonce + 16-byte tag, the size of an encrypted empty text.
            if (in.length < 28) {
                throw new FtpSite.SiteException("Encrypted text is too short");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (FtpSite.SiteException e) {
            // Rethrown as is, so the short-text message is not replaced by the general one.
            throw e;
        } catch (Exception e) {
            throw new FtpSite.SiteException("Wrong key or damaged encrypted text");
        }
    }
}
