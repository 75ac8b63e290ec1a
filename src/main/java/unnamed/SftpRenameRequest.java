package unnamed;

import java.io.IOException;

public final class SftpRenameRequest extends SftpPacket implements PacketRequest
{
    private FileHandle requestId;
    public String oldPath;
    public String newPath;

    public SftpRenameRequest()
    {
        // 18 is the packet type for SSH_FXP_RENAME. Both constructors must pass the same value.
        super(18);
    }

    public SftpRenameRequest(FileHandle requestId, String oldPath, String newPath)
    {
        super(18);
        this.requestId = requestId;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    /**
     * Returns the request id to match this request with the server response.
     * @return The request id to match this request with the server response.
     */
    public FileHandle getRequestId()
    {
        return requestId;
    }

    public void readFrom(DataReader reader) throws IOException, ProtocolException2
    {
        // Fields are read in the same order writeTo() writes them: id, old path, new path.
        requestId = reader.readRecord();
        oldPath = reader.readString();
        newPath = reader.readString();
    }

    public String getPacketName()
    {
        return "SSH_FXP_RENAME";
    }

    public void writeTo(PacketWriter writer) throws IOException, ProtocolException2
    {
        writer.writeUInt32(requestId);
        writer.writeString(oldPath);
        writer.writeString(newPath);
    }
}
