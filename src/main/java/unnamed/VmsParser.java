/*
 * Turns one OpenVMS listing line into a FileEntry2; handle configures the commons-net parser kept
 * in the field, which later parse calls use.
 */
package unnamed;

import org.apache.commons.net.ftp.parser.VMSFTPEntryParser;

/**
 * Parses OpenVMS listing lines (handed on to commons-net).
 */
public final class VmsParser extends AbstractHandler implements MessageHandler {
    private final VMSFTPEntryParser parser = new VMSFTPEntryParser();

    public FileEntry2 parse(String line) {
        // For a line the parser cannot match, parseFTPEntry returns null and toEntry receives that
        // null.
        return toEntry(parser.parseFTPEntry(line));
    }

    public void handle(Options options) {
        parser.configure(Options.toConfig(options));
    }
}
