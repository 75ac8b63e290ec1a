/*
 * Turns one Windows-style directory listing line into a FileEntry. It reads the date and time,
 * then either a size or the "<DIR>" marker, then the name. The name is cut from the raw line so
 * that its inner spacing survives.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parser for directory listing lines in the Windows style format.
 * <p>
 * The following formats are covered: <pre>
 * MM-DD-YY  HH:MMPM     1234567 filename.ext
 * - or -
 * MM-DD-YY  HH:MMPM     <DIR> directoryname
 * </pre>
 */
public final class WindowsFtpListParser extends ValueParser {
    private SimpleDateFormat dateFormat;

    public WindowsFtpListParser() {
        this.setLocale(Locale.getDefault());
    }

    @Override
    public final void setLocale(Locale pLocale) {
        // Date and time tokens are joined with one space before parsing, so "01-15-03" and
        // "09:30PM" become "01-15-03 09:30PM". The locale matters for parsing the AM/PM marker.
        this.dateFormat = new SimpleDateFormat("MM-dd-yy hh:mma", pLocale);
    }


    /**
     * @see ValueParser#parse(String)
     */
    @Override
    public final FileEntry parse(String pLine) throws ParseException {
        String[] tokens = splitOnWhitespace(pLine);
        // Lines with fewer than four tokens return null instead of throwing.
        if (tokens.length < 4) {
            return null;
        }

        Date lastModified = null;

        try {
            lastModified = this.dateFormat.parse(tokens[0] + " " + tokens[1]);
        } catch (ParseException e) {
            // A bad date is fatal only when the inherited `changed` flag is false. Otherwise
            // lastModified stays null.
            if (!changed) {
                throw e;
            }
        }

        boolean isFolder = false;
        long size = 0L;

        if (tokens[2].equalsIgnoreCase("<DIR>")) {
            isFolder = true;
        } else {
            try {
                size = Long.parseLong(tokens[2]);
            } catch (NumberFormatException ex) {
                throw new ParseException("Failed to parse size: " + tokens[2], 0);
            }
        }

        int offset = 0;
        boolean successfullyParsed = true;

        // Finds the first three tokens in order in the original line, so "a  b.txt" keeps its
        // double space.
        for (int i = 0; i < 3 && successfullyParsed; i++) {
            offset = pLine.indexOf(tokens[i], offset);
            if (offset < 0) {
                successfullyParsed = false;
            } else {
                offset += tokens[i].length();
            }
        }

        if (successfullyParsed) {
            String name = stripLeadingWhitespace(pLine.substring(offset));
            short type = 1;
            if (isFolder) {
                type = 2;
            }
            return FileEntry.create(0, type , pLine, name, size, lastModified);
        } else {
            throw new ParseException("Failed to retrieve name: " + pLine, 0);
        }
    }
}
