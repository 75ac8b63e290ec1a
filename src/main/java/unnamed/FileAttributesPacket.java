/*
 * SFTP packet of type 105 named SSH_FXP_ATTRS, holding a request id followed by a FileAttributes
 * block. readFrom and writeTo handle the two parts in the same order, id first, so a packet that
 * is read and written again keeps its layout.
 */
package unnamed;

public class FileAttributesPacket extends SftpPacket implements PacketRequest
{
    private FileHandle attributes;
    
    public FileAttributes attributeData;
    
    public FileAttributesPacket()
    {
        super(105);
    }
    
    public final FileHandle getRequestId()
    {
        return attributes;
    }
    
    @Override
    public final void readFrom(DataReader in) throws java.io.IOException, ProtocolException2
    {
        this.attributes = in.readRecord();
        attributeData = new FileAttributes(in);
        return;
    }
    
    @Override
    public final String getPacketName()
    {
        return "SSH_FXP_ATTRS";
    }
    
    @Override
    public final void writeTo(PacketWriter out) throws java.io.IOException, ProtocolException2
    {
        out.writeUInt32(attributes);
        out.write(attributeData.toBytes());
        return;
    }
}
