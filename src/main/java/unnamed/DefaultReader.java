package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the entries of a tar stream (TrueZIP's TarInputArchive).
 */
public class DefaultReader extends de.schlichtherle.io.archive.tar.TarInputArchive implements EntryReader
{
    public DefaultReader(ArchiveFileSystem fileSystem, InputStream in) throws IOException
    {
        super(in);
    }
}
