package unnamed;

import java.io.IOException;

public final class SftpMkdirPacket extends SftpPacket implements PacketRequest {
	private FileHandle handle;

	private String path;

	private FileAttributes attrs;

	public SftpMkdirPacket() {
		super(14);
	}

	public SftpMkdirPacket(FileHandle fileHandle, String str, FileAttributes fileAttributes) {
		super(14);
		this.handle = fileHandle;
		this.path = str;
		this.attrs = fileAttributes;
	}

	public final FileHandle getRequestId() {
		return this.handle;
	}

	@Override
	public final void readFrom(final DataReader inStream) throws IOException, ProtocolException2 {
		this.handle = inStream.readRecord();
		this.path = inStream.readString();
		this.attrs = new FileAttributes(inStream);
	}

	@Override
	public final String getPacketName() {
		return "SSH_FXP_MKDIR";
	}

	@Override
	public final void writeTo(final PacketWriter outStream) throws IOException, ProtocolException2 {
		outStream.writeUInt32(this.handle);
		outStream.writeString(this.path);
		outStream.write(this.attrs.toBytes());
	}
}
