/*
 * Maps raw bytes to key objects: parseRecord wraps a record as an SshRsaKey and decode wraps data
 * as SshPublicKeyData.
 */
package unnamed;

public class PacketFactory extends AbstractByteDecoder
{
  @Override
  public final PayloadCodec parseRecord(byte[] record) throws InvalidSshKeyException
  {
    return new SshRsaKey(record);
  }

  @Override
  public final KeyFingerprint decode(byte[] data) throws InvalidSshKeyException
  {
    return new SshPublicKeyData(data);
  }
}
