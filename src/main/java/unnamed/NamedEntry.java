/*
 * Entry built from a cache exception and a file name, both handed to EntryBase.
 */
package unnamed;

public final class NamedEntry extends EntryBase
{
    public NamedEntry(CacheException exception, String file, int mode)
    {
        super(exception, file);
    }
}
