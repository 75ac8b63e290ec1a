package unnamed;

/**
 * An entry of an archive cannot be found.
 */
public class ArchiveEntryException extends ArchiveException
{
    /**
     * Catching ArchiveException or FileNotFoundException also catches this.
     */
    public ArchiveEntryException(String message)
    {
        super(message);
    }
}
