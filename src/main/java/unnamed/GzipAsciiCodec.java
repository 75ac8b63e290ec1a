/*
 * Adds gzip compression to the US-ASCII archive encoding. Readers get a GZIPInputStream and
 * writers a GZIPOutputStream, each with a 4096-byte buffer, wrapped around the caller's stream
 * before the superclass builds the reader or writer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipAsciiCodec extends AsciiEncoding
{
    public GzipAsciiCodec() {
        super("US-ASCII", null, null);
    }

    public final EntryReader createReader(ArchiveFileSystem h, InputStream s)
      throws IOException
    {
        return super.createReader(h, new GZIPInputStream(s, 1024 * 4));
    }

    public final EntryStore createWriter(ArchiveFileSystem h, OutputStream s, EntryReader r)
      throws IOException
    {
        return super.createWriter(h, new GZIPOutputStream(s, 1024 * 4), r);
    }
}
