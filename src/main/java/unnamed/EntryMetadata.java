package unnamed;

/**
 * A zip entry with the owner, time and mode that an entry copied from another archive brings
 * along (TrueZIP's ZipEntry).
 */
public class EntryMetadata extends de.schlichtherle.util.zip.ZipEntry
{
    /**
     * The owner ids and the time stay 0 until set, and the setters store values without checks.
     */
    public int userId;
    public int groupId;
    public long modTime;
    /**
     * The mode is held in a short, so only 16 bits of it fit.
     */
    public short mode;

    public EntryMetadata(String name)
    {
        super(name);
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public void setModTime(long modTime)
    {
        this.modTime = modTime;
    }

    public void setMode(short mode)
    {
        this.mode = mode;
    }
}
