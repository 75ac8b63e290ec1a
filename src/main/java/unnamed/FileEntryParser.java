package unnamed;

/**
 * Turns one line of a directory listing into a FileEntry2, or null when the line holds no entry.
 */
public interface FileEntryParser {

    /**
     * Each call sees one line alone, so an entry spread over several lines cannot be built here.
     */
    FileEntry2 parse(String line);
}
