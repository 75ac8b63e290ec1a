package unnamed;

import org.apache.commons.net.ftp.FTPClientConfig;

/**
 * Listing parser settings: the server type key and the date formats of its listings.
 */
public final class Options {
    public String systemKey;
    /** Date format of entries older than a year (or of every entry when there is no second one). */
    public String primaryFormat;
    /** Date format of recent entries. */
    public String secondaryFormat;
    public String language;
    public String shortMonths;
    public String timeZone;

    public Options(String systemKey, String primaryFormat, String secondaryFormat, String language, String shortMonths, String timeZone) {
        this.systemKey = systemKey;
        this.primaryFormat = primaryFormat;
        this.secondaryFormat = secondaryFormat;
        this.language = language;
        this.shortMonths = shortMonths;
        this.timeZone = timeZone;
    }

    /**
     * Null settings give a null config, which the listing parsers hand to configure as it is.
     */
    static FTPClientConfig toConfig(Options o) {
        if (o == null) {
            return null;
        }
        // This follows the commons-net FTPClientConfig argument order: key, default and recent
        // date formats, language, month names, time zone.
        return new FTPClientConfig(o.systemKey, o.primaryFormat, o.secondaryFormat, o.language, o.shortMonths, o.timeZone);
    }
}
