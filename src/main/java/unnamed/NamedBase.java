/*
 * Matches whole input strings against one regex compiled in the constructor and keeps the last
 * successful match for group. group returns null after a failed match or before any attempt. A bad
 * pattern is raised as IllegalArgumentException.
 */
package unnamed;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class NamedBase extends AbstractHandler {

    private Pattern pattern;
    private MatchResult result;
    public Matcher matcher;

    public NamedBase(String regex) {
        this.pattern = null;
        this.result = null;
        this.matcher = null;
        this.compile(regex);
    }

    public final boolean matchesInput(String input) {
        result = null;
        matcher = pattern.matcher(input);
        // matches requires the entire input to fit, so regex a rejects input ab.
        if (matcher.matches()) result = matcher.toMatchResult();
        return result != null;
    }

    public final String group(int index) {
        return result == null ? null : result.group(index);
    }

    public final boolean compile(String regex) {
        try {
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            throw new IllegalArgumentException("Unparseable regex supplied: " + regex);
        }
        return pattern != null;
    }
}
