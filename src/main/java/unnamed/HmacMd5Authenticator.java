/*
 * Computes and checks HMAC-MD5 tags over a 32-bit sequence number followed by packet data.
 * writeAll must run first, because it creates and keys the Mac that getBufferSize, readAt and
 * writeAt all use. writeAt recomputes the tag over the packet body and compares it with the tag
 * stored at the packet's end.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacMd5Authenticator implements SeekableStore {

  private Mac mac;

  @Override
public int getBufferSize() {
    return mac.getMacLength();
  }

  // MAC over the 4-byte big-endian sequence number followed by the data
  @Override
public byte[] readAt(long sequence, byte[] data, int offset, int length) {
    byte[] sequenceBytes = new byte[4];
    // Only the low 32 bits of sequence are used; for example, 258 gives the bytes 00 00 01 02.
    sequenceBytes[0] = (byte) (int) (sequence >> 24);
    sequenceBytes[1] = (byte) (int) (sequence >> 16);
    sequenceBytes[2] = (byte) (int) (sequence >> 8);
    sequenceBytes[3] = (byte) (int) (sequence >> 0);
    mac.update(sequenceBytes);
    mac.update(data, offset, length);
    // doFinal resets the Mac, so each call starts again from the key alone.
    return mac.doFinal();
  }

  @Override
public final void writeAll(byte[] keyData) throws AuthenticationException {
    try {
      mac = Mac.getInstance("HmacMD5");
    } catch (NoSuchAlgorithmException e) {
      throw new AuthenticationException("No provider exists for the HmacSha1 algorithm");
    }
    byte[] key = new byte[16];
    // Only the first 16 bytes of keyData are used. A shorter array makes arraycopy throw
    // IndexOutOfBoundsException.
    System.arraycopy(keyData, 0, key, 0, key.length);
    try {
      SecretKeySpec keySpec = new SecretKeySpec(key, "HmacMD5");
      mac.init(keySpec);
    } catch (InvalidKeyException e) {
      throw new AuthenticationException("Invalid key");
    }
  }

  // the received MAC is the trailing part of the packet
  @Override
public final boolean writeAt(long sequence, byte[] packet) {
    int macLength = getBufferSize();
    // The packet must be at least as long as the tag. With a 16-byte tag, a 100-byte packet gives
    // an 84-byte body and a 16-byte received tag.
    byte[] computed = readAt(sequence, packet, 0, packet.length - macLength);
    byte[] received = new byte[macLength];
    System.arraycopy(packet, packet.length - macLength, received, 0, macLength);
    // Returns false if the tags differ in any byte or in length.
    return MessageDigest.isEqual(computed, received);
  }

}
