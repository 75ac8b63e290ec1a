/*
 * Models the SFTP open-directory request, packet type 11, made of a request id and a path.
 * readFrom and writeTo handle the two fields in the same order, id then path, so both ends must
 * agree on that layout.
 */
package unnamed;

import java.io.IOException;

public final class OpenDirRequest extends SftpPacket implements PacketRequest {

    public OpenDirRequest() {
        super(11);
    }

    public OpenDirRequest(final FileHandle handle, final String path) {
        super(11);
        this.handle = handle;
        this.path = path;
    }

    /**
     * The stored handle serves as the request id.
     */
    public final FileHandle getRequestId() {
        return this.handle;
    }

    @Override
    public final void readFrom(final DataReader reader) throws IOException, ProtocolException2 {
        this.handle = reader.readRecord();
        this.path = reader.readString();
    }

    @Override
    public final String getPacketName() {
        return "SSH_FXP_OPEDIR";
    }

    @Override
    public final void writeTo(final PacketWriter writer) throws IOException, ProtocolException2 {
        writer.writeUInt32(this.handle);
        writer.writeString(this.path);
    }

    private FileHandle handle;
    private String path;

}
