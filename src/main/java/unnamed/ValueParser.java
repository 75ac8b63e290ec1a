/*
 * A base for parsers that turn a path text into a FileEntry under a set locale. It also has
 * helpers that drop leading whitespace and split text into tokens on whitespace or on a given
 * character.
 */
package unnamed;

public abstract class ValueParser {
    public boolean changed = false;

    public abstract FileEntry parse(String pathSpec) throws java.text.ParseException;

    public abstract void setLocale(java.util.Locale locale);

    /**
     * Strip leading whitespace from string.
     */
    public static String stripLeadingWhitespace(String instr) {
        StringBuffer buf = new StringBuffer();
        boolean completedLeadingSpace = false;

        for (int i = 0; i < instr.length(); i++) {
            char c = instr.charAt(i);

            // Once a non-whitespace character is seen, the flag stays set, so only leading
            // whitespace is dropped: "  a b" gives "a b".
            if (!completedLeadingSpace & Character.isWhitespace(c)) {
                continue;
            }

            completedLeadingSpace = true;
            buf.append(c);
        }

        return buf.toString();
    }

    /**
     * Splits the string into its whitespace-separated parts.
     * @param in
     * @return String[]
     */
    public final String[] splitOnWhitespace(String in) {
        return splitWith(in,
                         new CharMatcher() {
                public final boolean matches(char c) {
                    if (Character.isWhitespace(c)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
    }

    public final String[] splitOnChar(String in, final char c) {
        return splitWith(in,
                         new CharMatcher() {
                private char i = c;

                public final boolean matches(char k) {
                    if (k == i) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
    }

    public static String[] splitWith(String in, CharMatcher matcher) {
        // Holds at most 100 tokens; a 101st raises ArrayIndexOutOfBoundsException.
        String out[] = new String[100];
        StringBuffer buf = new StringBuffer();
        int j = 0;

        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);

            if (!matcher.matches(c)) {
                buf.append(c);
            } else {
                // A separator only closes a non-empty token, so runs of separators and leading or
                // trailing ones give no empty tokens: splitting ",a,,b," on ',' gives [a, b].
                if (buf.length() > 0) {
                    out[j++] = buf.toString();
                    buf.setLength(0);
                }
            }
        }

        if (buf.length() > 0) {
            out[j++] = buf.toString();
        }

        // Copies just the j filled slots, so empty or all-separator input gives a zero-length
        // array.
        String newStr[] = new String[j];
        System.arraycopy(out, 0, newStr, 0, newStr.length);

        return newStr;
    }
}
