/*
 * Reads and writes an SSH_FXP_CLOSE packet carrying a FileHandle and a byte array: readFrom fills
 * both fields from a DataReader, and writeTo emits them in the same order.
 */
package unnamed;

public final class CloseHandlePacket extends SftpPacket implements PacketRequest {

  private FileHandle fileHandle;
  private byte[] handleData;
  public CloseHandlePacket() {
    super(4);
  }

  public CloseHandlePacket(FileHandle fileHandle, byte[] handleData) {
    super(4);
    this.fileHandle = fileHandle;
    this.handleData = handleData;
  }

  public final FileHandle getRequestId() {
    return fileHandle;
  }

  @Override
  public final void readFrom(DataReader d) throws java.io.IOException, ProtocolException2 {
    DataReader dataReader = d;
    fileHandle = dataReader.readRecord();
    handleData = dataReader.readByteArray();
  }

  @Override
  public final String getPacketName() {
    return "SSH_FXP_CLOSE";
  }

  @Override
  public final void writeTo(PacketWriter w) throws java.io.IOException, ProtocolException2 {
    PacketWriter packetWriter = w;
    // The FileHandle goes before the byte array to match the order readFrom reads them, so a
    // written packet reads back intact.
    packetWriter.writeUInt32(fileHandle);
    packetWriter.writeBytes(handleData);
  }

}
