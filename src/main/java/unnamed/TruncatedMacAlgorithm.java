/*
 * Cuts the superclass MAC down to its first 12 bytes and reports 12 as the buffer size.
 */
package unnamed;

public class TruncatedMacAlgorithm extends HmacSha1Authenticator{

  @Override
public final int getBufferSize() {
    return 12;
  }

  // full MAC cut down to the first 12 bytes
  @Override
public final byte[] readAt(long sequence, byte[] data, int offset,
      int length) {
    byte[] result = super.readAt(sequence, data, offset, length);
    // The superclass result must hold at least 12 bytes, or arraycopy throws.
    byte[] truncated = new byte[ getBufferSize()];
    System.arraycopy(result, 0, truncated, 0, getBufferSize());
    return truncated;
  }

}
