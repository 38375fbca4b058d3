package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Removes leading and trailing whitespace from a string.
 * 
 * 
 */
public class Trim extends FunctionIterator {
	// -------------------------------------------------------------------------
	// constructor

	public Trim(Context sc, Context c, TokenIterator[] array) {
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
		// An empty sequence yields null, meaning no result, rather than the empty string.
		Token et = iter.next();
		if (et == null)
			return null;
		// XML whitespace only, as trim-left and trim-right remove it
		StringBuilder value = new StringBuilder(((StringToken) et).getStringValue());
		TrimLeft.trim(value);
		TrimRight.trim(value);
		return m_tokenFactory.createString(value);
	}
}
