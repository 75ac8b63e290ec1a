/*
 * A character predicate; ValueParser.splitWith treats each character it matches as a token
 * separator.
 */
package unnamed;

public interface CharMatcher {
    public boolean matches(char c);
}
