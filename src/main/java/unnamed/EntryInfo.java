package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * An existing zip file read from a file, which a new archive is written over.
 */
public class EntryInfo extends ArchiveEntry2
{
    /** The file that was read. */
    public final File source;

    public EntryInfo(File file, String charset) throws IOException
    {
        super(file, charset);
        // source is the same file that was handed to the superclass.
        source = file;
    }
}
