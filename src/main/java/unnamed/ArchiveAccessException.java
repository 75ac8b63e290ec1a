package unnamed;

/**
 * An archive cannot be reached because streams on its entries are still open.
 */
public class ArchiveAccessException extends ArchiveException
{
    /**
     * It is a FileNotFoundException by way of ArchiveException, so catching either one also
     * catches this.
     */
    public ArchiveAccessException(String message)
    {
        super(message);
    }
}
