package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Removes leading whitespace from a string.
 * 
 * 
 */
public class TrimLeft extends FunctionIterator {
	// -------------------------------------------------------------------------
	// constructor

	public TrimLeft(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}

	// -------------------------------------------------------------------------
	// core methods

	protected final void init() throws XQueryException {
		super.init();
		if (XQRL.DEBUG_RUNTIME)
			assertArity(1, 1);
	}

	protected final Token execute() throws XQueryException {
		// Delegates to exec so the same logic can run on any iterator.
		return exec(m_subIters[0]);
	}

	// -------------------------------------------------------------------------
	// common methods

	/**
	 * Executes function using the given {@link TokenIterator}.
	 * 
	 * @throws XQueryException
	 */
	public final Token exec(TokenIterator iter) throws XQueryException {
		// An empty sequence yields null, meaning no result.
		Token et = iter.next();
		if (et == null)
			return null;
		StringBuilder value = new StringBuilder(((StringToken) et).getStringValue());
		trim(value);
		return m_tokenFactory.createString(value);
	}

	/**
	 * Removes leading white-space from the given buffer in place.
	 * 
	 * @param s
	 *            buffer to trim
	 */
	static void trim(StringBuilder s) {
		int max = s.length();
		int start;
		// start stops at the first non-whitespace char, or at max if the buffer is all whitespace,
		// which leaves it empty.
		for (start = 0; start < max; start++) {
			if (!StringTools.isWhitespace(s.charAt(start)))
				break;
		}
		// A single delete of the prefix avoids shifting the buffer once per char.
		s.delete(0, start);
	}
}
