package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text such as name=value pairs, separated by a chosen character, into NameValuePair
 * objects. Parse state lives in these fields, so one instance must not run two parses at the same
 * time.
 */
public final class NameValueParser {

    private char[] buffer = null;
    private int pos = 0;
    private int limit = 0;
    /**
     * tokenStart and tokenEnd bound the current token as the half-open range [tokenStart,
     * tokenEnd) of buffer.
     */
    private int tokenStart = 0;
    private int tokenEnd = 0;

    /**
     * Returns true if there are more characters to parse.
     *
     * @return true if there are more characters to parse
     */
    private boolean hasMoreChars() {
        if (this.pos < this.limit) {
            return true;
        } else {
            return false;
        } // if () else
    } // hasMoreChars()


    /**
     * Trims the token of leading and trailing whitespace.
     *
     * @return String The token
     */
    private String trimToken(boolean isQuoted) {
        // Whitespace is trimmed before quotes are stripped, so  "a b"  with spaces outside the
        // quotes yields a b with the inner space kept.
        while ((this.tokenStart < this.tokenEnd) && Character.isWhitespace(this.buffer[this.tokenStart])) {
            this.tokenStart++;
        } // while

        while ((this.tokenEnd > this.tokenStart) && Character.isWhitespace(this.buffer[this.tokenEnd - 1])) {
            this.tokenEnd--;
        } // while

        if (isQuoted) {
            // A token of one character, or one that only starts or only ends with '"', is returned
            // as is, quotes included.
            if ((this.tokenEnd - this.tokenStart < 2) ||
                    (this.buffer[this.tokenStart] != '\"') ||
                    (this.buffer[this.tokenEnd - 1] != '\"')) {
                // not a quoted token
            } else {
                this.tokenStart += 1;
                this.tokenEnd -= 1;
            } // if () else
        } // if

        String result = null;
        // The trimming loops never push tokenEnd below tokenStart, so an empty range gives "" and
        // null does not come back from here.
        if (this.tokenEnd >= this.tokenStart) {
            result = new String(buffer, this.tokenStart, (this.tokenEnd - this.tokenStart));
        } // if

        return result;
    } // trimToken()


    /**
     * Returns true if the given character is contained in the given
     * array of characters.
     *
     * @param ch    char
     * @param chars char[]
     * @return true if the given character is contained in the given
     * array of characters
     */
    private static boolean containsChar(char ch, char[] chars) {
        boolean result = false;
        for (int i = 0; i < chars.length; i++) {
            if (ch == chars[i]) {
                result = true;
                break;
            } // if ()
        } // for i
        return result;
    } // containsChar()


    /**
     * Parses out an unquoted token. Note that the parser must have been
     * initialized prior to calling this method.
     *
     * @param terminators char[] The values to terminate the token
     * @return String The unquoted token
     */
    private String readToken(char[] terminators) {
        this.tokenStart = this.pos;
        this.tokenEnd = this.pos;
        while (this.hasMoreChars()) {
            char ch = this.buffer[this.pos];
            // The loop stops on the terminator without consuming it, so pos points at it and the
            // caller can tell '=' from the separator.
            if (containsChar(ch, terminators)) {
                break;
            } // if ()
            this.tokenEnd++;
            this.pos++;
        } // while

        return this.trimToken(false);
    } // readToken()


    /**
     * Parses out a quoted token. Note that the parser must have been
     * initialized prior to calling this method.
     *
     * @param terminators char[] The values to terminate the token
     * @return String The quoted token without the quotes
     */
    private String readQuotedToken(char[] terminators) {
        this.tokenStart = this.pos;
        this.tokenEnd = this.pos;

        boolean isQuoted = false;
        boolean quoteEscaped = false;
        while (this.hasMoreChars()) {
            char ch = this.buffer[this.pos];

            // Terminators inside quotes belong to the value. With ';' as separator, a="x;y";b=1
            // gives a value x;y and then b.
            if (!isQuoted && containsChar(ch, terminators)) {
                break;
            } // if ()

            // A quote after a backslash does not toggle quoting, and the backslash stays in the
            // returned text because nothing is unescaped.
            if (!quoteEscaped && ch == '\"') // quoting by '"'
            {
                isQuoted = !isQuoted;
            } // if ()
            // A backslash escapes only the next character. In \\" the second backslash clears the
            // flag, so the quote toggles.
            quoteEscaped = (!quoteEscaped && ch == '\\');

            this.tokenEnd++;
            this.pos++;
        } // while

        // An unbalanced quote keeps isQuoted set to the end of input, so the rest of the text,
        // separators included, becomes this value.
        return this.trimToken(true);
    } // readQuotedToken()


    /**
     * Attemps to parse parameters from <code>paramString</code> using the
     * given separator character into an ArrayList of NameValuePairs.
     *
     * @param paramString String the string to parse
     * @param separator   char The char that separates the name-value pairs.
     *                    Typically, this is ';' or ','
     * @return List List of <code>NameValuePairs</code> parsed from <code>paramString</code>
     * @see NameValuePair
     */
    public final List parse(String paramString, char separator) {
        // Null input gives an empty list, not an exception.
        if (paramString == null) {
            return new ArrayList();
        } // if

        return parse(paramString.toCharArray(), separator);
    } // parse()


    /**
     * Attemps to parse parameters from <code>paramChars</code> using the
     * given separator character into an ArrayList of NameValuePairs.  This
     * is a convenience method that is equivalent to
     * <code>parse(paramChars, 0, paramChars.length, separator)</code> which
     * parses the entire given character array.
     *
     * @param paramChars char[] the character array to parse
     * @param separator  char the name-value pair separator character, typically
     *                        this is ';' or ','
     * @return List List of NameValuePairs parsed from <code>paramChars</code>
     * @see #parse(char[],int,int,char)
     * @see NameValuePair
     */
    private List parse(char[] paramChars, char separator) {
        if (paramChars == null) {
            return new ArrayList();
        } // if

        return parse(paramChars, 0, paramChars.length, separator);
    } // parse


    /**
     * Attemps to parse parameters from <code>paramChars</code> using the
     * given separator character into an ArrayList of NameValuePairs.
     *
     * @param paramChars  char[] the character array to parse
     * @param startOffset int the offset to start parsing characters from
     * @param limit       int the offset to stop parsing characters at noninclusive
     * @param separator   char the name-value pair separator character typically
     *                         ';' or ','
     * @return List List of NameValuePairs parsed from <code>paramString</code>
     * @see NameValuePair
     */
    public final List parse(char[] paramChars, int startOffset, int limit, char separator) {
        if (paramChars == null) {
            return new ArrayList();
        } // if

        List parameters = new ArrayList();
        this.buffer = paramChars;
        this.pos = startOffset;
        // limit is an exclusive end offset. Nothing checks startOffset or limit against
        // paramChars, so both must lie inside the array.
        this.limit = limit;

        String aName = null;
        String aValue = null;
        while (this.hasMoreChars()) {
            // The name stops at '=' or at the separator, so in a;b=c the token a becomes a pair
            // with a null value.
            aName = this.readToken(new char[]{'=', separator});
            aValue = null;
            // A value is read only when the name ended on '=', so a= gives the value "" while a
            // alone gives null.
            if (this.hasMoreChars() && (this.buffer[this.pos] == '=')) {
                this.pos++; // skip '='
                aValue = this.readQuotedToken(new char[]{separator});
            } // if
            // At most one separator is skipped per pass, so ;; yields an empty name with a null
            // value, which is dropped below.
            if (hasMoreChars() && this.buffer[this.pos] == separator) {
                this.pos++; // skip separator
            } // if

            // Only pairs with an empty name and no value are dropped. =x is kept as name "" with
            // value "x".
            if ((aName != null) && (!aName.equals("") || (aValue != null))) {
                parameters.add(new NameValuePair(aName, aValue));
            } // if
        } // while

        return parameters;
    } // parse()
} // NameValueParser
