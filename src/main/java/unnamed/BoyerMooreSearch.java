package unnamed;

/**
 * The BoyerMooreSearch class uses a Boyer-Moore search algorithm to find out
 * whether a string contains a pattern and where it occurs.
 */
public final class BoyerMooreSearch {
    private String pattern;

    private int[] badCharShift;
    private int[] goodSuffixShift;
    private int[] suffixShift;

    public boolean caseSensitive = false;

    /**
     * Creates a new BoyerMooreSearch
     * @param pattern The pattern to be found
     * @param caseSensitive Determines if searching for pattern in text is case
     * sensitive
     */
    public BoyerMooreSearch(String pattern, boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        // The pattern is lowercased once here; indexOf lowercases each text character to match.
        if (!caseSensitive)
            pattern = pattern.toLowerCase();
        this.pattern = pattern;

        // One slot per possible char value, so any character can index the table directly.
        badCharShift = new int[65536];
        // An empty pattern gives zero-length tables, and buildSuffixTable then indexes -1 and
        // throws.
        goodSuffixShift = new int[pattern.length()];
        suffixShift = new int[pattern.length()];

        preprocess();
    }

    /**
     * Preprocesses the pattern before matching. Builds the bad character and
     * good suffix shift tables.
     */
    private void preprocess() {
        buildBadCharTable();
        buildGoodSuffixTable();
    }

    /**
     * Finds out if another string instance contains the pattern used by this
     * search instance. If yes, it returns the offset in the text where the
     * pattern begins.
     * @param text String instance which will be used for pattern matching.
     * @return Offset where pattern starts in the text or -1 if not matched.
     */
    public final int indexOf(String text) {
        // pointer in text
        int offset = pattern.length() - 1;
        // pointer in pattern
        int patternIndex = pattern.length() - 1;

        // Offset moves left while matching and jumps right on a mismatch; text shorter than the
        // pattern returns -1 at once.
        while (offset < text.length()) {
            char currentChar = text.charAt(offset);
            if (!caseSensitive) {
                currentChar = Character.toLowerCase(currentChar);
            }

            if (pattern.charAt(patternIndex) != currentChar) {
                // on a mismatch, shift by the larger of the bad character
                // and good suffix shifts, plus the distance from the
                // compared position to the end of the pattern
                int shiftAmt1 = patternIndex - badCharShift[currentChar];
                int shiftAmt2 = goodSuffixShift[patternIndex];

                offset += Math.max(shiftAmt1, shiftAmt2);
                // Moves offset back to the pattern's end position, undoing the leftward steps
                // taken while matching.
                offset += (pattern.length() - patternIndex - 1);

                // start at the end of the pattern again
                patternIndex = pattern.length() - 1;
            } else if (patternIndex == 0) // if patternIndex is 0, return the match
            {
                // Offset now points at the first character of the match.
                return offset;
            } else // otherwise the matching is continues, check the next chr
            {
                patternIndex--;
                offset--;
            }
        }

        return -1;
    }

    /**
     * Builds the bad character table: for each character, the index of its
     * last occurrence in the pattern, or -1 if it does not occur.
     */
    private void buildBadCharTable() {
        // initialize all offsets to -1
        for (int index = 0; index < badCharShift.length; index++) {
            badCharShift[index] = -1;
        }

        // Scanning from the end keeps only the first write, so each entry is the last index: for
        // "abca", 'a' maps to 3.
        for (int index = pattern.length() - 1; index >= 0; index--) {
            if (badCharShift[pattern.charAt(index)] < 0) {
                badCharShift[pattern.charAt(index)] = index;
            }
        }
    }

    /**
     * Builds the good suffix table, which tells how far the pattern can be
     * shifted when a mismatch occurs after a matched suffix of the pattern.
     */
    private void buildGoodSuffixTable() {
        // initialize the good suffix table with the pattern length,
        // which is the max. shift we can make if no repeated suffix is found
        for (int index = 0; index < goodSuffixShift.length; index++) {
            goodSuffixShift[index] = goodSuffixShift.length;
        }

        // Must run after the fill above, since the loops below read suffixShift.
        buildSuffixTable();

        // calculate the maximum good suffix shift
        for (int i = 0; i < goodSuffixShift.length - 1; i++) {
            int j = suffixShift[i + 1] - 1;

            if (suffixShift[i] > j) {
                goodSuffixShift[j] = j - i;
            } else {
                goodSuffixShift[j] = Math.min(goodSuffixShift[j],
                        j - i + goodSuffixShift[i]);
            }
        }

        // Only when a proper suffix of the pattern is also a prefix do shifts get capped by that
        // border length.
        if (suffixShift[0] < pattern.length()) {
            for (int i = suffixShift[0] - 1; i >= 0; i--) {
                if (suffixShift[0] < goodSuffixShift[i]) {
                    goodSuffixShift[i] = suffixShift[0];
                }
            }

            int j = suffixShift[0];

            int next = suffixShift[j];
            // Each step follows suffixShift to the next shorter border until it reaches the
            // pattern length.
            for (; next < pattern.length(); next = suffixShift[next]) {
                for (; j < next; j++) {
                    if (goodSuffixShift[j] > next) {
                        goodSuffixShift[j] = next;
                    }
                }
            }
        }
    }

    /**
     * Builds the suffix table used to compute the good suffix shifts, working
     * backwards from the end of the pattern.
     */
    private void buildSuffixTable() {
        // The last entry is the pattern length and acts as the sentinel that stops the chain
        // walks.
        suffixShift[suffixShift.length - 1] = suffixShift.length;
        int lastChar = suffixShift.length - 1;
        int i = suffixShift.length - 2;

        while (i >= 0) {
            while (lastChar < suffixShift.length - 1 && pattern.charAt(lastChar) !=
                    pattern.charAt(i)) {
                // On a mismatch, fall back to the next shorter matching suffix recorded earlier,
                // as in a failure-function walk.
                lastChar = suffixShift[(lastChar + 1)] - 1;
            }

            if (pattern.charAt(lastChar) == pattern.charAt(i)) {
                lastChar--;
            }

            suffixShift[i] = lastChar + 1;
            i--;
        }
    }
}
