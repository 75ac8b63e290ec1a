package unnamed;

import java.io.IOException;

/**
 * SSH_FXP_WRITE packet.
 */

public final class WritePacket extends SftpPacket implements PacketRequest
{
	private FileHandle handle;
	private byte[] offset;
	private UnsignedLong attributes;
	private byte[] payload;

	public WritePacket() {
		// 6 is the SSH_FXP_WRITE packet type code in the SFTP protocol.
		super(6);
	}

	public WritePacket(FileHandle handle, byte[] offset, UnsignedLong attributes, byte[] data, int offset2, int k) {
		super(6);
		this.handle = handle;
		this.offset = offset;
		this.attributes = attributes;
		this.payload = new byte[k];
		// Copies k bytes starting at data[offset2]. It throws if that range lies outside data.
		System.arraycopy(data, offset2, payload, 0, k);
	}

	public final FileHandle getRequestId() {
		return handle;
	}

	/**
	 * decode returned packet from an input stream.
	 *
	 * @param in the inputstream to get the input.
	 * @exception IOException if there is an I/O error
	 * @exception ProtocolException2 if any parse error
	 */
	@Override
	public final void readFrom(DataReader in) throws IOException, ProtocolException2 {
		// Fields must be read in the same order writeTo writes them: handle, offset, the
		// eight-byte value, then the data.
		handle = in.readRecord();
		offset = in.readByteArray();
		attributes = in.readEightBytes();
		payload = in.readByteArray();
	}

	@Override
	public final String getPacketName() {
		return "SSH_FXP_WRITE";
	}

	/**
	 * encode the request packet and write it to the out.
	 *
	 * @param out the outputstream to write the packet
	 * @exception IOException if there is an I/O error
	 * @exception ProtocolException2 if any parse error
	 */
	@Override
	public final void writeTo(PacketWriter out) throws IOException, ProtocolException2 {
		out.writeUInt32(handle);
		out.writeBytes(offset);
		out.writeBigIntegerPadded(attributes);
		out.writeBytes(payload);
	}
}
