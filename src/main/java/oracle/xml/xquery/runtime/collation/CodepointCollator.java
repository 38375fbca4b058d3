package oracle.xml.xquery.runtime.collation;

/**
 * The Unicode codepoint collation: strings are ordered by their code points, so a supplementary
 * character (a surrogate pair in Java) sorts after every character of the basic plane, which a
 * plain String.compareTo does not do.
 */
public final class CodepointCollator extends XQueryCollator {

    public static final String URI = "http://www.w3.org/2005/xpath-functions/collation/codepoint";

    public static final CodepointCollator INSTANCE = new CodepointCollator();

    private CodepointCollator() {
        super(URI);
    }

    public int compare(String s1, String s2) {
        int n1 = s1.length(), n2 = s2.length(), i = 0, j = 0;
        while (i < n1 && j < n2) {
            // At a high surrogate codePointAt gives the whole pair's code point, and charCount
            // then steps past both chars.
            int c1 = s1.codePointAt(i), c2 = s2.codePointAt(j);
            if (c1 != c2)
                return (c1 < c2) ? -1 : 1;
            i += Character.charCount(c1);
            j += Character.charCount(c2);
        }
        // When one string runs out, the longer one sorts after; for example "ab" comes before
        // "abc".
        return (i < n1) ? 1 : ((j < n2) ? -1 : 0);
    }

    /**
     * Strings are equal here only when they are identical, so the plain String tests give the same
     * answers as the base class, without trying every substring.
     */
    public boolean startsWith(String src, String pattern) {
        return src.startsWith(pattern);
    }

    public boolean endsWith(String src, String pattern) {
        return src.endsWith(pattern);
    }

    public boolean contains(String src, String pattern) {
        return src.indexOf(pattern) >= 0;
    }

    public int[] find(String src, String pattern) {
        int i = src.indexOf(pattern);
        return (i < 0) ? null : new int[] { i, i + pattern.length() };
    }

    public XQueryCollator copy() {
        // The collator keeps no state, so the one instance is shared.
        return this;
    }
}
