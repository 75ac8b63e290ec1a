/*
 * Status reply in SFTP (type 101, SSH_FXP_STATUS) holding the request id, status code, message and
 * language tag. readFrom and writeTo handle the four fields in the same order, so a packet written
 * and read back gives the same fields.
 */
package unnamed;

import java.io.IOException;

public class SftpStatusPacket extends SftpPacket implements PacketRequest {
   private FileHandle requestId;
   public FileHandle statusCode;
   public String message;
   private String language;

   public SftpStatusPacket() {
      super(101);
   }

   public final FileHandle getRequestId() {
      return this.requestId;
   }

   @Override
   public final void readFrom(DataReader reader) throws IOException, ProtocolException2 {
      this.requestId = reader.readRecord();
      this.statusCode = reader.readRecord();
      this.message = reader.readString();
      this.language = reader.readString();
   }

   @Override
   public final String getPacketName() {
      return "SSH_FXP_STATUS";
   }

   @Override
   public final void writeTo(PacketWriter writer) throws IOException, ProtocolException2 {
      writer.writeUInt32(this.requestId);
      writer.writeUInt32(this.statusCode);
      writer.writeString(this.message);
      writer.writeString(this.language);
   }
}
