/*
 * Turns one Unix-style listing line into a FileEntry2 through a commons-net parser that handle
 * reconfigures from Options and keeps for later parse calls.
 */
package unnamed;

import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

/**
 * Parses Unix-style listing lines (handed on to commons-net).
 */
public final class UnixParser extends AbstractHandler implements MessageHandler {
    private final UnixFTPEntryParser parser = new UnixFTPEntryParser();

    public FileEntry2 parse(String line) {
        // parseFTPEntry returns null for a line it cannot match, and that null goes to toEntry.
        return toEntry(parser.parseFTPEntry(line));
    }

    public void handle(Options options) {
        parser.configure(Options.toConfig(options));
    }
}
