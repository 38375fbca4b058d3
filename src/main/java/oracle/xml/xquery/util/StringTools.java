package oracle.xml.xquery.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A Smallish collection of {@link String} utility-methods.
 */
public final class StringTools {

	public static final Charset UTF_8 = Charset.forName("UTF-8");

	public static final char TAB = '\t';

	public static final char LF = '\n';

	public static final char CR = '\r';

	public static final char SPACE = ' ';

	private static final String XML_WHITESPACE_CHARS = new String(new char[] {
			TAB, LF, CR, SPACE });

	/**
	 * Index i holds the shared lists of length i + 1: [1], [1, 2] and [1, 2, 3].
	 */
	private static final List<List<List<Integer>>> COMMON_INTEGER_LISTS = Collections
			.unmodifiableList(CollectionTools.newList(
					Collections.singletonList(Collections.singletonList(Integer
							.valueOf(1))),
					Collections.singletonList(Collections.unmodifiableList(CollectionTools.newList(
							Integer.valueOf(1), Integer.valueOf(2)))),
					Collections.singletonList(Collections
							.unmodifiableList(CollectionTools.newList((Integer
									.valueOf(1)), Integer.valueOf(2),
									Integer.valueOf(3))))));
	
	/**
	 * Helper function to check for a whitespace character
	 *
	 * @param c charcter code
	 *
	 * @return true if c is a whitespace character, false otherwise
	 */
	public static boolean isWhitespace(int c) {
	    // Only the four XML whitespace characters count, unlike Character.isWhitespace.
	    return c == SPACE || c == LF || c == TAB || c == CR;
	}
		
    public static boolean onlyWhites(CharSequence s) {
        for (int i = 0; i < s.length(); i++)   {
            if (!isWhitespace(s.charAt(i)))
                return false;
        }
        
        return true;
    }
    
    public static boolean onlyWhites(char[] ch, int start, int len) {
        // The caller must keep start + len within ch; no bounds check is made before indexing.
        int end = start + len;
        
        for (; start < end; start++) {
            if (!isWhitespace(ch[start]))
                return false;    
        }
        return true;
    }
	   
    /**
     * Split a string into tokens that are delimited by XML whitespace (tab, CR,
     * NL, space.
     * 
     * @param s
     *            the string
     * @return the resulting tokens
     */
    public static StringTokenizer splitOnWhitespace(String s) {
    	return new StringTokenizer(s, XML_WHITESPACE_CHARS);
    }
        
	/**
	 * Valid characters are described by the following production in the XML 1.0 spec:
	 * <pre>
	 * Char ::= (#x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF])
	 * </pre>
	 * i.e. any Unicode character, excluding the surrogate blocks, FFFE, and FFFF.
	 * 
	 * @param c
	 *            a character code
	 * 
	 * @return true if c is an XML character
	 */
	public static final boolean isXMLCharacter(int c) {
		// Whitespace is tested separately because 0x20 is excluded from the range that follows.
		// Tab, LF, CR and space are the only characters allowed below 0x21.
		return isWhitespace(c) || (0x20 < c && c <= 0xD7FF)
				|| (0xE000 <= c && c <= 0xFFFD)
				|| (0x10000 <= c && c <= 0x10FFFF);
	}
	
	/**
	 * Returns null for null, empty or all-whitespace input, never an empty list. Tokens are split
	 * on StringTokenizer's default delimiters.
	 */
	public static List<Integer> newIntegerList(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		
		StringTokenizer st = new StringTokenizer(s);
		
		List<Integer> integers = new ArrayList<Integer>();
		
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			try {
				// Example: "1 x" throws IllegalArgumentException naming "x", with the
				// NumberFormatException as its cause.
				int i = Integer.parseInt(token);
				integers.add(i);				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(String.format(
						"Expected sequence of integers, got %s in %s", token, s), e);
				
			}
		}
		
		if (integers.isEmpty()) {
			return null;
		}
		
		// reuse a shared instance for common short lists
		int lastIndex = integers.size() - 1;
		// lastIndex is never negative at this point; empty lists already returned null above.
		if (lastIndex >= 0 && lastIndex < COMMON_INTEGER_LISTS.size()) {
			for (List<Integer> common : COMMON_INTEGER_LISTS.get(lastIndex)) {
				if (common.equals(integers)) {
					return common;
				}
			}
		}
		
		// The result is unmodifiable whether or not a shared instance was found.
		return Collections.unmodifiableList(integers);
	}

	public static String trimLeft(String s) {
		int i;
		for (i = 0; i < s.length() && isWhitespace(s.charAt(i)); ++i) {
			// intentionally empty
		}
		// Returns "" when the string is empty or all whitespace.
		return (i == s.length()) ? "" : s.substring(i, s.length());
	}

	/**
	 * Indent a number of spaces returning a string
	 * 
	 * @param indent
	 *            the amount to indent
	 * @return the indentation
	 */
	public static String indent(final int indent) {
		if (indent == 0) {
			return "";
		}
		// A negative indent gives a NegativeArraySizeException here.
		StringBuilder sb = new StringBuilder(indent);
		for (int i = 0; i < indent; ++i) {
			sb.append(SPACE);
		}
		return sb.toString();
	}

	public static String toString(Collection<?> c) {
		return toString(c, ", ");
	}
	
	public static String toString(Collection<?> c, String separator) {
		if (c == null || c.isEmpty()) {
			return "";
		}
		// The capacity is only a sizing guess of 32 characters per item.
		StringBuilder sb = new StringBuilder(c.size() * 32);
		String sep = "";
		for (Object item : c) {
			sb.append(sep).append(item);
			sep = separator;
		}
		return sb.toString();
	}
}
