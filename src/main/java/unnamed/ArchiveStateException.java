package unnamed;

/**
 * An archive cannot be read, e.g. its file is missing or is no archive.
 */
public class ArchiveStateException extends ArchiveException
{
    public ArchiveStateException(String message)
    {
        // Catching ArchiveException or FileNotFoundException also catches this.
        super(message);
    }
}
