/*
 * Declares a store of archive entries. It lists entries, finds one by name, opens output for an
 * entry with an optional source entry, deletes entries, closes the store, and gets or sets its
 * attributes.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Store of archive entries.
 */
public interface EntryStore
{
    public abstract Enumeration getEntries();

    public abstract ArchiveEntry getEntry(String name);

    public abstract OutputStream openOutput(ArchiveEntry entry, ArchiveEntry source) throws ArchiveAccessException, FileNotFoundException, IOException;

    public abstract void deleteEntry(ArchiveEntry entry) throws IOException;

    public abstract void close() throws IOException;

    public abstract EntryAttributes getInfo();

    public abstract void setInfo(EntryAttributes attributes);
}
