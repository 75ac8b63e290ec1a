/*
 * Turns one Netware listing line into an entry through the commons-net parser, whose date settings
 * handle applies.
 */
package unnamed;

import org.apache.commons.net.ftp.parser.NetwareFTPEntryParser;

/**
 * Parses Netware listing lines (handed on to commons-net).
 */
public final class NetwareParser extends AbstractHandler implements MessageHandler {
    private final NetwareFTPEntryParser parser = new NetwareFTPEntryParser();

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
