/*
 * Implements fn:upper-case. An empty argument yields the empty string token. Otherwise the single
 * string item is upper-cased with the locale-neutral Locale.ROOT mappings and wrapped in a new
 * string token.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implements fn:upper-case(string?).
 * 
 * 
 */
public class UpperCase extends FunctionIterator {

	// -------------------------------------------------------------------------
	// constructor

	public UpperCase(Context sc, Context c, TokenIterator[] array) {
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
		// An empty argument sequence maps to the empty string rather than to an empty result.
		if (!m_subIters[0].hasNext())
			return BasicTokenFactory.EMPTY_STRING;
		String value = ((StringToken) m_subIters[0].next()).getStringValue();
		// The Unicode case mappings, whatever the default locale; the result may differ in length.
		return m_tokenFactory.createString(value.toUpperCase(java.util.Locale.ROOT));
	}
}
