/*
 * Turns one OS/400 listing line into an entry through the commons-net parser, whose date settings
 * handle applies.
 */
package unnamed;

import org.apache.commons.net.ftp.parser.OS400FTPEntryParser;

/**
 * Parses OS/400 listing lines (handed on to commons-net).
 */
public final class Os400Parser extends AbstractHandler implements MessageHandler {
    private final OS400FTPEntryParser parser = new OS400FTPEntryParser();

    public FileEntry2 parse(String line) {
        return toEntry(parser.parseFTPEntry(line));
    }

    /**
     * A null Options reaches configure as a null config.
     */
    public void handle(Options options) {
        parser.configure(Options.toConfig(options));
    }
}
