package unnamed;

import java.io.IOException;

/**
 * Packet type 8, named SSH_FXP_FSTAT. It carries a handle followed by a byte array.
 */
public final class ShellStatPacket extends SftpPacket implements PacketRequest {
    private FileHandle handle;

    private byte[] data;

    /**
     * Creates a new ShellStatPacket object.
     */
    public ShellStatPacket() {
        // Both constructors must pass the same packet type 8.
        super(8);
    }

    /**
     * Creates a new ShellStatPacket object.
     *
     * @param handle the file handle
     * @param data the request data
     */
    public ShellStatPacket(FileHandle handle, byte[] data) {
        super(8);
        this.handle = handle;
        this.data = data;

    }

    /**
     * Reads the packet.
     *
     * @param buffer the reader
     *
     * @throws IOException if reading fails
     * @throws ProtocolException2 if the data is not valid
     */
    @Override
    public final void readFrom(DataReader buffer)
        throws IOException, ProtocolException2 {

        // The read order must match writeTo: the handle first, then the data.
        this.handle = buffer.readRecord();
        this.data = buffer.readByteArray();
    }

    /**
     * GetPacketName method comment.
     *
     * @return java.lang.String
     */
    @Override
    public final String getPacketName() {
        return "SSH_FXP_FSTAT";
    }

    /**
     * the GetHandle method comment.
     *
     * @return the file handle
     */
    public final FileHandle getRequestId() {
        // Returns the handle field, not a separate request id.
        return this.handle;
    }

    /**
     * Write method comment.
     *
     * @param writer the writer
     *
     * @throws IOException if writing fails
     * @throws ProtocolException2 if the data is not valid
     */
    @Override
    public final void writeTo(PacketWriter writer)
        throws IOException, ProtocolException2 {

        // The handle is written as a uint32 before the data. This order must match readFrom.
        writer.writeUInt32(handle);
        writer.writeBytes(data);
    }
}
