/*
 * Carries a handle and a path as an SFTP packet, reading and writing both fields in the same
 * order.
 */
package unnamed;

import java.io.IOException;

public final class ReadPathPacket extends SftpPacket implements PacketRequest {
	private FileHandle handle;
	private String path;

	public ReadPathPacket() {
		// Packet type code 16 is fixed for both constructors.
		super(16);
	}

	public ReadPathPacket(FileHandle handle, String path) {
		super(16);
		this.handle = handle;
		this.path = path;
	}

	public final FileHandle getRequestId() {
		return this.handle;
	}

	@Override
	public final void readFrom(DataReader rd1) throws IOException, ProtocolException2 {
		this.handle = rd1.readRecord();
		this.path = rd1.readString();
	}

	@Override
	public final String getPacketName() {
		return "SSH_FXP_READPATH";
	}

	@Override
	public final void writeTo(PacketWriter n) throws IOException, ProtocolException2 {
		// The handle is written before the path, the same order readFrom reads them.
		n.writeUInt32(this.handle);
		n.writeString(this.path);
	}
}
