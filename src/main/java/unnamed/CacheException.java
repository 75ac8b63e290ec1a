package unnamed;

/**
 * Error of the archive layer: unmounting, updating or releasing archive files. The work is done by
 * TrueZIP (de.schlichtherle.io), whose own exception is wrapped so that callers catch one type.
 */
public class CacheException extends de.schlichtherle.io.ArchiveException
{
    public CacheException(CacheException prior, String message)
    {
        super(prior, message);
    }

    public CacheException(de.schlichtherle.io.ArchiveException cause)
    {
        // The cause's message is reused, and no prior exception is chained.
        super(null, cause.getMessage(), cause);
    }
}
