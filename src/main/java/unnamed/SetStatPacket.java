/*
 * Carries a handle, a path and file attributes as a packet built with the value 9 and named
 * SSH_FXP_SETSTAT. readFrom fills the three fields in the same order writeTo sends them: handle,
 * path, then the attributes' bytes.
 */
package unnamed;

import java.io.IOException;

public final class SetStatPacket extends SftpPacket implements PacketRequest
{

  private FileHandle handle;
  private String path;
  private FileAttributes attrs;

  /**
   * Leaves all fields null for readFrom to fill; writeTo needs attrs set first.
   */
  public SetStatPacket()
  {
    super(9);
  }

  public SetStatPacket(FileHandle handle, String path, FileAttributes attrs)
  {
    super(9);
    this.handle = handle;
    this.path = path;
    this.attrs = attrs;
  }

  public final FileHandle getRequestId()
  {
    return handle;
  }

  @Override
  public final void readFrom(DataReader input) throws IOException, ProtocolException2
  {
    handle = input.readRecord();
    path = input.readString();
    attrs = new FileAttributes(input);
  }

  @Override
  public final String getPacketName()
  {
    return "SSH_FXP_SETSTAT";
  }

  @Override
  public final void writeTo(PacketWriter output) throws IOException, ProtocolException2
  {
    output.writeUInt32(handle);
    output.writeString(path);
    output.write(attrs.toBytes());
  }
}
