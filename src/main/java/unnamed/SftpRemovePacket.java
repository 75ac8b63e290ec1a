/*
 * Carries a remove request made of a handle and a file name, built by passing 13 to the SftpPacket
 * constructor. The writeTo and readFrom methods move the handle first and then the file name, and
 * getRequestId returns the handle.
 */
package unnamed;

import java.io.IOException;

/**
 * This is the SSH_FXP_REMOVE SFTP packet
 */
public final class SftpRemovePacket extends SftpPacket implements PacketRequest {
    private FileHandle handle;
    private String filename;
    public SftpRemovePacket() {
        super(13);
    }

    public SftpRemovePacket(FileHandle handle, String filename) {
        super(13);
        this.handle = handle;
        this.filename = filename;
    }

    public final FileHandle getRequestId() {
        return handle;
    }
    @Override
    public final void readFrom(DataReader dataInput) throws IOException, ProtocolException2 {
        handle = dataInput.readRecord();
        filename = dataInput.readString();
    }

    @Override
    public final String getPacketName() {
        return "SSH_FXP_REMOVE";
    }

    @Override
    public final void writeTo(PacketWriter packetOutput) throws IOException, ProtocolException2 {
        packetOutput.writeUInt32(handle);
        packetOutput.writeString(filename);
    }
}
