/*
 * Matches paths against patterns at two levels. splitPath breaks both strings into segments at the
 * configured separator, matches compares segment lists in which "**" spans zero or more segments,
 * and matchSegment compares one segment using '*' and '?'. Both levels follow the same plan: match
 * fixed items from the front up to the first star, then from the back down to the last star, then
 * place each run between stars at its first fit in what remains. Instances come only from create,
 * and separator is read on every split.
 */
package unnamed;

import java.io.File;

public final class WildcardMatcher
{
    public String separator;
    
    private WildcardMatcher()
    {
        
    }
    
    public static WildcardMatcher create(String separator)
    {
        WildcardMatcher instance = new WildcardMatcher();
        instance.separator = separator;
        return instance;
    }
    
    // Path pattern match where "**" stands for any number of path segments.
    public final boolean matches(String pattern, String path, boolean matchSensitive)
    {
        String[] pat = splitPath(pattern);
        String[] str = splitPath(path);
        int patIdxStart = 0;
        int patIdxEnd = pat.length - 1;
        int strIdxStart = 0;
        int strIdxEnd = str.length - 1;
        for (int i = 0; (i <= patIdxEnd) && (strIdxStart <= strIdxEnd); i++)
        {
            String patDir = pat[i];
            if (patDir.equals("**"))
                break;
            if (!matchSegment(patDir, str[strIdxStart], matchSensitive))
                return false;
            patIdxStart = i + 1;
            strIdxStart = strIdxStart + 1;
        }
        if (strIdxStart > strIdxEnd)
        {
            for (int i = patIdxStart; i <= patIdxEnd; i++)
            {
                if (!pat[i].equals("**"))
                    return false;
            }
            return true;
        }
        else
        {
            // The pattern is used up but path segments remain, as with "a" against "a/b".
            if (patIdxStart > patIdxEnd)
                return false;
        }
        while ((patIdxStart <= patIdxEnd) && (strIdxStart <= strIdxEnd))
        {
            String patDir = pat[patIdxEnd];
            if (patDir.equals("**"))
                break;
            if (!matchSegment(patDir, str[strIdxEnd], matchSensitive))
                return false;
            patIdxEnd = patIdxEnd -1;
            strIdxEnd = strIdxEnd - 1;
        }
        if (strIdxStart > strIdxEnd)
        {
            for (int i = patIdxStart; i <= patIdxEnd; i++)
            {
                if (!pat[i].equals("**"))
                    return false;
            }
            return true;
        }
        // Here the pattern's start and end both point at "**", so the search for the next "**"
        // always finds one, and the loop ends when the two meet.
        while ((patIdxStart != patIdxEnd) && (strIdxStart <= strIdxEnd))
        {
            int patIdxTmp = -1;
            int i = patIdxStart + 1;
            for (; i <= patIdxEnd; i++)
            {
                if (pat[i].equals("**"))
                {
                    patIdxTmp = i;
                    break;
                }
            }
            // Adjacent "**" segments collapse into one.
            if (patIdxTmp == patIdxStart + 1)
            {
                patIdxStart = patIdxStart + 1;
                continue;
            }
            int patLength = patIdxTmp - patIdxStart - 1;
            int strLength = strIdxEnd - strIdxStart + 1;
            int foundIdx = -1;
            int j = 0;
            strLoop: while (j <= strLength - patLength)
            {
                for (i = 0; i < patLength; i++)
                {
                    String subPat = pat[patIdxStart + i + 1];
                    String subStr = str[strIdxStart + j + i];
                    if (!matchSegment(subPat, subStr, matchSensitive))
                    {
                        j++;
                        continue strLoop;
                    }
                }
                foundIdx = strIdxStart + j;
                break;
            }
            if (foundIdx == -1)
                return false;
            patIdxStart = patIdxTmp;
            strIdxStart = foundIdx + patLength;
        }
        // Whatever pattern is left may only be "**".
        for (int i = patIdxStart; i <= patIdxEnd; i++)
        {
            if (!pat[i].equals("**"))
                return false;
        }
        return true;
    }
    
    // Single segment match with '*' and '?' wildcards.
    private static boolean matchSegment(String pattern, String data, boolean matchSensitive)
    {
        char[] pat = pattern.toCharArray();
        char[] str = data.toCharArray();
        int patIdxStart = 0;
        int patIdxEnd = pat.length - 1 ;
        int strIdxStart = 0;
        int strIdxEnd = str.length - 1 ;
        boolean containsStar = false;
        for (int i = 0; i < pat.length; i++)
        {
            if (pat[i] == '*')
            {
                containsStar = true;
                break;
            }
        }
        // Without a star, the lengths must be equal and each non-'?' character must match, so
        // "a?c" matches "abc" but not "abcd"; case-insensitive mode compares upper-cased
        // characters.
        if (!containsStar)
        {
            if (patIdxEnd != strIdxEnd)
                return false;
            for (int i = 0; i <= patIdxEnd; i++)
            {
                char ch = pat[i];
                if (ch != '?')
                {
                    if (matchSensitive && ch != str[i])
                        return false;
                    if (!matchSensitive && Character.toUpperCase(ch) != Character.toUpperCase(str[i]))
                        return false;
                }
            }
            return true;
        }
        else
        {
            // A starred one-character pattern is "*" and matches anything, including an empty
            // segment.
            if (patIdxEnd == 0)
                return true;
        }
        char ch;
        // Leading characters before the first '*'; the loop cannot run past the pattern because a
        // star exists.
        while (((ch = pat[patIdxStart]) != '*') && (strIdxStart <= strIdxEnd))
        {
            if (ch != '?')
            {
                if (matchSensitive && ch != str[strIdxStart])
                    return false;
                if (!matchSensitive && Character.toUpperCase(ch) != Character.toUpperCase(str[strIdxStart]))
                    return false;
            }
            patIdxStart = patIdxStart + 1;
            strIdxStart = strIdxStart + 1;
        }
        // Data is used up, so only stars may remain: "ab*" matches "ab".
        if (strIdxStart > strIdxEnd)
        {
            for (int i = patIdxStart; i <= patIdxEnd; i++)
            {
                if (pat[i] != '*')
                    return false;
            }
            return true;
        }
        // Trailing characters after the last '*', compared from the end.
        while (((ch = pat[patIdxEnd]) != '*') && (strIdxStart <= strIdxEnd))
        {
            if (ch != '?')
            {
                if (matchSensitive && ch != str[strIdxEnd])
                    return false;
                if (!matchSensitive && Character.toUpperCase(ch) != Character.toUpperCase(str[strIdxEnd]))
                    return false;
            }
            patIdxEnd = patIdxEnd - 1;
            strIdxEnd = strIdxEnd - 1;
        }
        if (strIdxStart > strIdxEnd)
        {
            for (int i = patIdxStart; i <= patIdxEnd; i++)
            {
                if (pat[i] != '*')
                    return false;
            }
            return true;
        }
        // Same run search as in matches, at character level: "*b?d*" on "abcde" finds "bcd" at
        // offset 1.
        while ((patIdxStart != patIdxEnd) && (strIdxStart <= strIdxEnd))
        {
            int patIdxTmp = -1;
            int i = patIdxStart + 1;
            for (; i <= patIdxEnd; i++)
            {
                if (pat[i] == '*')
                {
                    patIdxTmp = i;
                    break;
                }
            }
            if (patIdxTmp == (patIdxStart + 1))
            {
                patIdxStart = patIdxStart + 1;
                continue;
            }
            int length = patIdxTmp - patIdxStart - 1;
            int strLength = (strIdxEnd - strIdxStart + 1);
            int foundIdx = -1;
            int j = 0;
            strLoop: while (j <= strLength - length)
            {
                for (i = 0; i < length; i++)
                {
                    ch = pat[patIdxStart + i + 1];
                    if (ch != '?')
                    {
                        if ((matchSensitive && ch != str[strIdxStart + j + i]) || (!matchSensitive && Character.toUpperCase(ch) != Character.toUpperCase(str[strIdxStart + j + i])))
                        {
                            j++;
                            continue strLoop;
                        }
                    }
                }
                foundIdx = strIdxStart + j;
                break;
            }
            if (foundIdx == -1)
                return false;
            patIdxStart = patIdxTmp;
            strIdxStart = foundIdx + length;
        }
        for (int i = patIdxStart; i <= patIdxEnd; i++)
        {
            if (pat[i] != '*')
                return false;
        }
        return true;
    }
    
    private String[] splitPath(String source)
    {
        String pathPrefix = null;
        int count = 0;
        String separator = this.separator;
        
        // For a source with a prefix per NumberParser, the first part from splitOnce is kept whole
        // as the leading segment, and only the second part is split below.
        if (NumberParser.hasPrefix(source))
        {
            // A null separator falls back to the platform separator here as well.
            String[] prefixParts = NumberParser.splitOnce(source, separator != null ? separator.charAt(0) : File.separatorChar);
            pathPrefix = prefixParts[0];
            source = prefixParts[1];
        }
        
        // Only the first character of separator is used; a null separator means the platform
        // separator.
        char sep = File.separatorChar;
        if (separator != null)
            sep = separator.charAt(0);
        
        int start = 0;
        int length = source.length();
        // First pass counts non-empty segments to size the array; leading, trailing and doubled
        // separators add none, so "/a//b/" yields the two segments "a" and "b".
        for (int i = 0; i < length; i++)
        {
            if (source.charAt(i) == sep)
            {
                if (i != start)
                    count++;
                start = i + 1;
            }
        }
        if (length != start)
            count++;
        
        String[] parts = new String[count + (pathPrefix == null ? 0 : 1)];
        int partIndex = 0;
        
        if (pathPrefix != null)
        {
            parts[partIndex++] = pathPrefix;
        }
        
        // Second pass copies the same segments in order after any prefix segment.
        start = 0;
        for (int i = 0; i < length; i++)
        {
            if (source.charAt(i) == sep)
            {
                if (i != start)
                {
                    String part = source.substring(start, i);
                    parts[partIndex++] = part;
                }
                start = i + 1;
            }
        }
        if (length != start)
            parts[partIndex] = source.substring(start);
        
        return parts;
    }
    /**
     * True when the string contains '*' or '?' anywhere.
     */
    public static boolean hasWildcards(String source)
    {
        return source.indexOf('*') != -1 || source.indexOf('?') != -1;
    }
}
