package unnamed;

import java.io.FileNotFoundException;

/**
 * An archive entry cannot be opened, e.g. because the archive is busy or already finished.
 */
public class ArchiveException extends FileNotFoundException
{
    public ArchiveException(String message)
    {
        super(message);
    }

    /**
     * The message is only the entry's name.
     */
    public ArchiveException(ArchiveEntry entry)
    {
        super(entry.getName());
    }
}
