/*
 * Builds an SFTP remove-directory request whose body is a handle followed by a name. Both
 * constructors pass packet type 15 to the base class, which matches the name that getPacketName
 * returns.
 */
package unnamed;

import java.io.IOException;

// 删除文件夹请求
public final class RmdirRequest extends SftpPacket implements PacketRequest {
  private FileHandle path;
  //文件名
  private String name;

  public RmdirRequest() {
    super(15);
  }

  public RmdirRequest(FileHandle path, String name) {
    super(15);
    this.path = path;
    this.name = name;
  }

  public final FileHandle getRequestId() {
    return this.path;
  }

  @Override
  public final void readFrom(DataReader rd) throws IOException, ProtocolException  {
    this.path = rd.readRecord();
    this.name = rd.readString();
  }

  @Override
  public final String getPacketName() {
    return "SSH_FXP_RMDIR";
  }

  @Override
  public final void writeTo(PacketWriter n) throws IOException, ProtocolException  {
    // The fields are written in the same order that readFrom reads them, handle first.
    n.writeUInt32(this.path);
    n.writeString(this.name);
  }
}
