/*
 * Extends EntryMetadata with millisecond timestamp accessors that delegate to its getTime and
 * setTime. It also holds a FilteredFileList that this class only stores and returns.
 */
package unnamed;

/**
 * An entry of an archive written by ArchiveOutputStream (TrueZIP's Zip32Entry).
 */
public class TarEntry extends EntryMetadata implements ArchiveEntry
{
    private FilteredFileList metadata;

    public TarEntry(String name)
    {
        super(name);
    }

    public long getTimeMillis()
    {
        return getTime();
    }

    public void setTimestamp(long time)
    {
        setTime(time);
    }

    public FilteredFileList getMetadata()
    {
        return metadata;
    }

    public void setMetadata(FilteredFileList metadata)
    {
        this.metadata = metadata;
    }
}
