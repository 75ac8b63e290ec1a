/*
 * Reads and writes an SFTP SSH_FXP_NAME packet (type 104). The packet holds a leading record kept
 * in entryCount, then a count, then a filename, a long listing line and attributes for each entry.
 * readFrom builds the entries array from the stream, and writeTo emits the same layout, generating
 * each listing line from its entry.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NameResponse extends SftpPacket implements PacketRequest
{
	private FileHandle entryCount;
	public DirectoryEntry[] entries;

	public NameResponse()
	{
		super(104);
	}

	public final FileHandle getRequestId()
	{
		return entryCount;
	}

	@Override
	public final void readFrom(DataReader __bp) throws IOException, ProtocolException2
	{
		this.entryCount = __bp.readRecord();
		// A negative count is rejected before any entry is read; a count of zero yields an empty
		// array.
		int length = __bp.readRecord().intValue();
		if (length < 0)
		{
			throw new IOException("Invalid entry count: " + length);
		}
		List<DirectoryEntry> list = new ArrayList<DirectoryEntry>();
		for (int i=0;i<length;i++)
		{
			String entryName = __bp.readString();
			// the long listing line is read and discarded
			__bp.readString();
			list.add(new DirectoryEntry(entryName, new FileAttributes(__bp)));
		}
		this.entries = list.toArray(new DirectoryEntry[list.size()]);
	}

	@Override
	public final String getPacketName()
	{
		return "SSH_FXP_NAME";
	}

	@Override
	public final void writeTo(PacketWriter __bp) throws IOException, ProtocolException2
	{
		__bp.writeUInt32(this.entryCount);
		__bp.writeUInt32(new FileHandle(this.entries.length));
		for (int i=0;i<this.entries.length;i++)
		{
			__bp.writeString(this.entries[i].fullPath);
			__bp.writeString(this.entries[i].formatLine());
			__bp.write(this.entries[i].getAttrs().toBytes());
		}
	}
}
