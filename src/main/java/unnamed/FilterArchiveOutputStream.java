package unnamed;

import java.io.OutputStream;
import java.io.IOException;

import org.apache.tools.tar.TarEntry;

/**
 * Writes a tar stream (Ant's TarOutputStream); long names are written the GNU way.
 */
public class FilterArchiveOutputStream extends org.apache.tools.tar.TarOutputStream
{
    public FilterArchiveOutputStream(OutputStream out)
    {
        super(out);
        // GNU mode stores names too long for the tar header as an extra entry, where the default
        // mode fails on them.
        setLongFileMode(LONGFILE_GNU);
    }

    /** Starts an entry with the header of the given one. */
    public void putNextEntry(EntryHeader header) throws IOException
    {
        TarEntry entry = new TarEntry(header.getName());
        entry.setMode(header.mode);
        entry.setUserId(header.userId);
        entry.setGroupId(header.groupId);
        entry.setUserName(header.getUserName());
        entry.setGroupName(header.getGroupName());
        entry.setModTime(header.getModTime());
        entry.setSize(header.getSize());
        // The size is set before the header is written, and the entry then expects exactly that
        // many bytes.
        putNextEntry(entry);
    }
}
