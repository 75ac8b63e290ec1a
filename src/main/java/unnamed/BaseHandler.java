package unnamed;

import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

/**
 * A listing parser for servers of no known system type (FallbackHandler): Unix-style lines, handed
 * on to commons-net.
 */
public class BaseHandler extends AbstractHandler {
    private final UnixFTPEntryParser parser = new UnixFTPEntryParser();

    public FileEntry2 parse(String line) {
        // A line the Unix parser cannot read gives null.
        return toEntry(parser.parseFTPEntry(line));
    }
}
