/*
 * Carries a stat request made of a handle and a file name, built by passing 17 to the SftpPacket
 * constructor. The writeTo and readFrom methods move the handle first and then the file name, and
 * getRequestId returns the handle.
 */
package unnamed;

import java.io.IOException;

/**
 * This is the SSH_FXP_STAT packet
 */
public final class SftpStatPacket extends SftpPacket implements PacketRequest {
    private FileHandle handle;
    private String filename;

    public SftpStatPacket() {
        super(17);
    }

    public SftpStatPacket(FileHandle handle, String filename) {
        super(17);
        this.handle = handle;
        this.filename = filename;
    }

    @Override
    public final void readFrom(DataReader dataInput) throws IOException, ProtocolException2 {
        handle = dataInput.readRecord();
        filename = dataInput.readString();
    }

    @Override
    public final String getPacketName() {
        return "SSH_FXP_STAT";
    }
    public final FileHandle getRequestId() {
        return handle;
    }

    @Override
    public final void writeTo(PacketWriter packetOutput) throws IOException, ProtocolException2 {
        packetOutput.writeUInt32(handle);
        packetOutput.writeString(filename);
    }
}
