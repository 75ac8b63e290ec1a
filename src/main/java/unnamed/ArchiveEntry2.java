package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An existing zip file that a new archive is written over: the bytes before its first entry and
 * after its directory are kept (TrueZIP's BasicZipFile).
 */
public class ArchiveEntry2 extends de.schlichtherle.util.zip.BasicZipFile
{
    /** Length of the data before the first entry. */
    public final long packedSize;
    /** Length of the data after the central directory. */
    public final long dataLength;

    public ArchiveEntry2(File file, String charset) throws IOException
    {
        super(file, charset);
        // Both lengths are read once, when the file is opened, and are final after that.
        packedSize = getPreambleLength();
        dataLength = getPostambleLength();
    }

    public InputStream openInputStream() throws IOException
    {
        // This is the data before the first entry, not an entry's data.
        return getPreambleInputStream();
    }

    /** True when the entry offsets count the leading data, which must then be written as part of the archive. */
    public boolean isStored()
    {
        return offsetsConsiderPreamble();
    }

    public long getEnd() throws IOException
    {
        // The whole file's length, with the data before and after the entries included.
        return length();
    }

    public InputStream openDataStream() throws IOException
    {
        // The data after the central directory.
        return getPostambleInputStream();
    }
}
