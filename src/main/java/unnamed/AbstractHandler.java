package unnamed;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Base of the listing parsers.
 */
public abstract class AbstractHandler implements FileEntryParser {

    /**
     * Copies an entry parsed by a commons-net parser; the type keeps its value (0 file, 1
     * directory, 2 link), as FileEntry2 reads it.
     */
    protected static FileEntry2 toEntry(FTPFile f) {
        // The commons-net parser returns null for a line it cannot read, and so does this method.
        if (f == null) {
            return null;
        }
        FileEntry2 e = new FileEntry2();
        e.rawLine = f.getRawListing();
        e.type = f.getType();
        e.linkCount = f.getHardLinkCount();
        e.size = f.getSize();
        e.name = f.getName();
        e.owner = f.getUser();
        e.group = f.getGroup();
        e.linkTarget = f.getLink();
        e.modified = f.getTimestamp();
        // The indexes run over 3 access groups by 3 permission kinds, in FTPFile's own index
        // order.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                e.setPermission(i, j, f.hasPermission(i, j));
            }
        }
        return e;
    }
}
