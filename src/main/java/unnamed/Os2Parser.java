/*
 * Turns one OS/2 listing line into an entry through the commons-net parser, whose date settings
 * handle applies.
 */
package unnamed;

import org.apache.commons.net.ftp.parser.OS2FTPEntryParser;

/**
 * Parses OS/2 listing lines (handed on to commons-net).
 */
public final class Os2Parser extends AbstractHandler implements MessageHandler {
    private final OS2FTPEntryParser parser = new OS2FTPEntryParser();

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
