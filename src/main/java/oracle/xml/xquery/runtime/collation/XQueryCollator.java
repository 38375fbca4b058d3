package oracle.xml.xquery.runtime.collation;

/**
 * A collation as the string functions and comparisons use it: an order on strings and the
 * collation-aware substring tests of fn:contains, fn:starts-with and fn:ends-with. The substring
 * tests are answered from compare: a part of the source matches when the collation ranks it equal
 * to the pattern, and the empty pattern matches everywhere.
 */
public abstract class XQueryCollator {

    protected XQueryCollator(String uri) {
        m_uri = uri;
    }

    /** The collation URI this collator was made for. */
    public String getURI() {
        return m_uri;
    }

    /** Negative, zero or positive as s1 sorts before, with or after s2. */
    public abstract int compare(String s1, String s2);

    /** A key of s that equals the key of another string exactly when compare ranks the two equal. */
    public Object key(String s) {
        // The string itself is a correct key only when compare ranks just identical strings equal;
        // collators that equate different strings override this.
        return s;
    }

    /**
     * A collator for use by another thread or iterator; collators that keep no state return
     * themselves.
     */
    public abstract XQueryCollator copy();

    public boolean startsWith(String src, String pattern) {
        if (pattern.length() == 0)
            return true;
        // Every prefix length is tried, because a collation may rank a prefix of another length
        // equal to the pattern; ends fall only on code point boundaries.
        for (int end = 0; end <= src.length(); end = next(src, end)) {
            if (compare(src.substring(0, end), pattern) == 0)
                return true;
        }
        return false;
    }

    public boolean endsWith(String src, String pattern) {
        if (pattern.length() == 0)
            return true;
        // begin runs from the full length down to 0; previous(0) gives -1 and ends the loop.
        for (int begin = src.length(); begin >= 0; begin = previous(src, begin)) {
            if (compare(src.substring(begin), pattern) == 0)
                return true;
        }
        return false;
    }

    public boolean contains(String src, String pattern) {
        if (pattern.length() == 0)
            return true;
        for (int begin = 0; begin <= src.length(); begin = next(src, begin)) {
            // Each code point start is tried with startsWith, so the cost is quadratic in compare
            // calls.
            if (startsWith(src.substring(begin), pattern))
                return true;
        }
        return false;
    }

    /**
     * The first match of pattern in src under this collation, as {start, end} indexes into src
     * (the shortest match at the first start), or null when there is none.
     */
    public int[] find(String src, String pattern) {
        // Ends grow from begin upward, so the first hit is the shortest match; an empty pattern
        // usually gives {0, 0}.
        for (int begin = 0; begin <= src.length(); begin = next(src, begin)) {
            for (int end = begin; end <= src.length(); end = next(src, end)) {
                if (compare(src.substring(begin, end), pattern) == 0)
                    return new int[] { begin, end };
            }
        }
        return null;
    }

    // the index after the code point at i (one past the end when i is at the end)
    private static int next(String s, int i) {
        // Returning one past the end lets loops written with <= length test the full length once
        // and then stop.
        return (i < s.length()) ? s.offsetByCodePoints(i, 1) : i + 1;
    }

    // the index of the code point before i (-1 when i is 0)
    private static int previous(String s, int i) {
        return (i > 0) ? s.offsetByCodePoints(i, -1) : -1;
    }

    public String toString() {
        return m_uri;
    }

    private final String m_uri;
}
