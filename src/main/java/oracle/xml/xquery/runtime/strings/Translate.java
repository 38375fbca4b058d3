package oracle.xml.xquery.runtime.strings;

import java.util.HashMap;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implements fn:translate(string?, string, string).
 * 
 * 
 */
public final class Translate extends FunctionIterator {

	// -------------------------------------------------------------------------
	// constructor

	public Translate(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}

	// -------------------------------------------------------------------------
	// core methods

	protected final void init() throws XQueryException {
		super.init();
		if (XQRL.DEBUG_RUNTIME)
			assertArity(3, 3);
	}

	protected final Token execute() throws XQueryException {
		// An empty source sequence yields the empty string, not an empty result.
		if (!m_subIters[0].hasNext())
			return BasicTokenFactory.EMPTY_STRING;

		// --- fetch values
		String result = translate(((StringToken) m_subIters[0].next())
				.getStringValue(), ((StringToken) m_subIters[1].next())
				.getStringValue(), ((StringToken) m_subIters[2].next())
				.getStringValue());
		return m_tokenFactory.createString(result);
	}

	// -------------------------------------------------------------------------
	// common methods

	/**
	 * Replaces each codepoint of arg0 that occurs in arg1 by the codepoint at
	 * the same position in arg2, or drops it if arg2 has no codepoint at that
	 * position. A HashMap maps the Unicode codepoints of arg1 to their
	 * positions. The result is built in a StringBuilder presized to the
	 * combined length of arg0 and arg2.
	 * 
	 * @param arg0
	 *            source String
	 * @param arg1
	 *            pattern
	 * @param arg2
	 *            replacement
	 * @return converted source
	 */
	public final static String translate(String arg0, String arg1, String arg2) {
		// nothing to replace: arg0 is returned unchanged
		if (arg0.length() == 0 || arg1.length() == 0 || arg1.equals(arg2))
			return arg0;

		// The builder is presized to origLength + l, for example 5 + 3 = 8 chars for a source of 5
		// and a replacement of 3.
		int l = arg2.length(), origLength = arg0.length();
		StringBuilder result = new StringBuilder(origLength + l);
		
		// create HashMap which represents arg1 as map
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		// i walks arg1 in chars and j counts codepoints, so the stored position is a codepoint
		// index even past surrogate pairs.
		for (int i = 0, cp, j = 0; i < arg1.length(); j++) {
			cp = arg1.codePointAt(i);
			// A duplicate codepoint in arg1 keeps its earlier entry, so the first position
			// wins; for "aba" the 'a' maps to 0.
			if (!map.containsKey(Integer.valueOf(cp)))
				map.put(Integer.valueOf(cp), j);
			i += Character.charCount(cp);
		}

		// get array with codepoints of arg2
		int j = 0;
		// The array is sized in codepoints, not chars, so supplementary characters take one slot
		// each.
		int[] arg2CodePoints = new int[arg2.codePointCount(0, l)];
		for (int i = 0; i < l; j++) {
			arg2CodePoints[j] = arg2.codePointAt(i);
			i += Character.charCount(arg2CodePoints[j]);
		}

		Object index;
		int idx = 0, cp;
		// iterate over source string
		while (idx < origLength) {
			cp = arg0.codePointAt(idx);
			// The index advances by 1 or 2 chars so surrogate pairs are read as one codepoint.
			idx += Character.charCount(cp);
			// check if current codepoint is mentioned in map/arg1
			index = map.get(Integer.valueOf(cp));
			// A codepoint found in arg1 with no codepoint at that position in arg2 is dropped. For
			// example, translate("abc", "abc", "x") gives "x".
			if (index == null)
				result.appendCodePoint(cp);
			else if ((Integer) index < arg2CodePoints.length)
				result.appendCodePoint(arg2CodePoints[((Integer) index)
						.intValue()]);
		}

		return result.toString();
	}

}
