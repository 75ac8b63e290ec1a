package unnamed;

import java.text.ParseException;
import java.util.Calendar;

import org.apache.commons.net.ftp.parser.FTPTimestampParserImpl;

/**
 * Parses listing dates with the formats of the Options it is handed.
 */
public final class DateParser implements MessageHandler {
    private final FTPTimestampParserImpl parser = new FTPTimestampParserImpl();

    public Calendar parse(String text) throws ParseException {
        // Throws ParseException when the text fits none of the configured formats.
        return parser.parseTimestamp(text);
    }

    public void handle(Options options) {
        // A null options value keeps the current configuration.
        if (options != null) {
            parser.configure(Options.toConfig(options));
        }
    }
}
