package unnamed;

/**
 * Warning that an archive was busy while it was written.
 */
public class EntryBase extends DbObject
{
    public EntryBase(CacheException prior, String message)
    {
        // The earlier exception and the message go to DbObject unchanged.
        super(prior, message);
    }
}
