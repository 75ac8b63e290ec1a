/*
 * Turns one Windows listing line into a FileEntry2; the commons-net parser, configured by handle,
 * is kept for every later parse.
 */
package unnamed;

import org.apache.commons.net.ftp.parser.NTFTPEntryParser;

/**
 * Parses Windows (NT/IIS) listing lines (handed on to commons-net).
 */
public final class WindowsParser extends AbstractHandler implements MessageHandler {
    private final NTFTPEntryParser parser = new NTFTPEntryParser();

    public FileEntry2 parse(String line) {
        // For a line that does not match, parseFTPEntry returns null and toEntry gets the null.
        return toEntry(parser.parseFTPEntry(line));
    }

    public void handle(Options options) {
        parser.configure(Options.toConfig(options));
    }
}
