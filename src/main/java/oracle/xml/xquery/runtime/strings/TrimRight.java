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
 * Removes trailing whitespace from a string.
 * 
 * 
 */
public class TrimRight extends FunctionIterator {
	// -------------------------------------------------------------------------
	// constructor

	public TrimRight(Context sc, Context c, TokenIterator[] array) {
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
		Token et = iter.next();
		// An empty sequence yields null, meaning no result.
		if (et == null)
			return null;
		StringBuilder value = new StringBuilder((((StringToken) et).getStringValue()));
		trim(value);
		return m_tokenFactory.createString(value);
	}

	/**
	 * Removes trailing white-space from the given buffer in place.
	 * 
	 * @param s
	 *            buffer to trim
	 */
	static void trim(StringBuilder s) {		
		int end = s.length() - 1;
		// end ends at the last non-whitespace char, or at -1 for an empty or all-whitespace
		// buffer.
		while (end >= 0 && StringTools.isWhitespace(s.charAt(end)))
			end--;		
		// With end = -1 this deletes from 0, clearing the buffer.
		s.delete(end+1, s.length());
		
	}
}
