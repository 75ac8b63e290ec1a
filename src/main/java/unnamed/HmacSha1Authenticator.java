/*
 * Computes and checks HMAC-SHA1 tags over blocks of data and feeds each block's position into its
 * tag, so the same bytes at offsets that differ in their low 32 bits get different tags. writeAll
 * must run first to create and key the Mac. After that, readAt returns the tag for a data range,
 * and writeAt splits a buffer into data and a trailing tag and compares the tag it recomputes with
 * the one it received.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.LogFactory;

/*
 * Implements a stream authenticator, using the HmacSha1 algorithm
 *
 */
public class HmacSha1Authenticator implements SeekableStore {

    static {
        LogFactory.getLog(HmacSha1Authenticator.class);
    }

    /**
     * The message digest
     */
    private Mac mac;

    public HmacSha1Authenticator() {
    }

    public int getBufferSize() {
        return mac.getMacLength();
    }

    public byte[] readAt(long offset, byte[] buffer, int offset2, int length) {
        // offset is written big-endian
        byte[] t = new byte[4];
        t[0] = (byte) (offset >> 24);
        t[1] = (byte) (offset >> 16);
        t[2] = (byte) (offset >> 8);
        t[3] = (byte) (offset >> 0);
        mac.update(t);
        mac.update(buffer, offset2, length);
        // doFinal also resets the Mac to its keyed state, so the next call starts a fresh tag with
        // the same key.
        byte[] macResult = mac.doFinal();
        return macResult;
    }

    public final void writeAll(byte[] auth) throws AuthenticationException {
        try {
            mac = Mac.getInstance("HmacSha1");
            // only the first 20 bytes form the key
            byte[] keyBytes = new byte[20];
            // auth must hold at least 20 bytes or arraycopy throws; any bytes after the twentieth
            // are ignored.
            System.arraycopy(auth, 0, keyBytes, 0, 20);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSha1");
            mac.init(key);
        } catch (NoSuchAlgorithmException ex) {
            throw new AuthenticationException(
                    "No provider exists for the HmacSha1 algorithm");
        } catch (InvalidKeyException ex) {
            throw new AuthenticationException("Invalid key");
        }
    }

    public final boolean writeAt(long offset, byte[] buffer) {
        int macLength = getBufferSize();
        // With a 52-byte buffer, the first 32 bytes are data and the last 20 are the tag; a buffer
        // shorter than the tag makes these calls throw.
        byte[] expected = readAt(offset, buffer, 0, buffer.length - macLength);
        byte[] received = Arrays.copyOfRange(buffer, buffer.length - macLength, buffer.length);
        boolean match = MessageDigest.isEqual(expected, received);
        return match;
    }

}
