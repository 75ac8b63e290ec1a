/*
 * SFTP init packet holding a version value and a map of extension name/value strings. readFrom
 * fills both from the reader, and writeTo emits the version followed by each extension pair, so
 * the two methods use the same layout.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class SftpInitPacket extends SftpPacket {
  private FileHandle version;
  private Map extensions;

  public SftpInitPacket() {
    super(1);
  }

  public SftpInitPacket(FileHandle version, Map extensions) {
    super(1);
    this.version = version;
    this.extensions = extensions;
  }

  @Override
  public final void readFrom(DataReader reader)
    throws IOException, ProtocolException2 {
    this.version = reader.readRecord();
    // A fresh map replaces any earlier one on each read; if a name repeats, the later value wins.
    this.extensions = new HashMap();

    // remaining data holds extension name/value pairs
    while(reader.available() > 0) {
      String name = reader.readString();
      String value = reader.readString();
      this.extensions.put(name, value);
    }

  }

  @Override
  public final String getPacketName() {
    return "SSH_FXP_INIT";
  }

  @Override
  public final void writeTo(PacketWriter writer)
    throws IOException, ProtocolException2 {
    writer.writeUInt32(this.version);
    // A null or empty map writes only the version, which readFrom reads back as an empty map.
    if(this.extensions != null && this.extensions.size() > 0) {
      Iterator iterator = this.extensions.entrySet().iterator();

      while(iterator.hasNext()) {
        Entry entry = (Entry)iterator.next();
        writer.writeString((String)entry.getKey());
        writer.writeString((String)entry.getValue());
      }
    }

  }
}
