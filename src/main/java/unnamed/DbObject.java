package unnamed;

/**
 * An archive error that is only a warning: the archive was still written.
 */
public class DbObject extends CacheException
{
    public DbObject(CacheException prior, String message)
    {
        // The earlier exception is handed on together with the message.
        super(prior, message);
    }
}
