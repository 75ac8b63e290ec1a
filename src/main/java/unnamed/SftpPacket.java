package unnamed;

import java.io.IOException;

/**
 * Base of the SFTP packets: a type byte followed by a body that each packet reads and writes.
 */
public abstract class SftpPacket {
	public int type;

	public SftpPacket(int type) {
		this.type = type;
	}

	public abstract String getPacketName();

	/** Reads the body; the stream stands just after the type byte. */
	public abstract void readFrom(DataReader reader) throws IOException, ProtocolException2;

	/** Writes the body, without the type byte. */
	public abstract void writeTo(PacketWriter writer) throws IOException, ProtocolException2;

}
