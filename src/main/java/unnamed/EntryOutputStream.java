/*
 * Sends every write unchanged to its owning ArchiveOutputStream. The constructor starts the entry
 * with beginEntry, and close ends it with closeEntry.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;

public final class EntryOutputStream extends FilterOutputStream {

    private final ArchiveOutputStream owner;

    public EntryOutputStream(final ArchiveOutputStream out, final TarEntry e, final boolean trim)
            throws IOException {
        super(out);
        this.owner = out;
        out.beginEntry(e, trim);
    }

    /**
     * These overrides hand arrays over whole; FilterOutputStream's own array write would forward
     * them one byte at a time.
     */
    public void write(int i) throws IOException {
        this.out.write(i);
    }

    public void write(byte[] b) throws IOException {
        this.out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        this.out.write(b, off, len);
    }

    /**
     * Does not call the owner's close, only closeEntry, so the owner stays usable for later
     * entries.
     */
    public void close() throws IOException {
        assert this.out == this.owner;
        this.owner.closeEntry();
    }

}
