package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.util.Serializer;

/**
 * Escapes a string for XML output using the string serializer.
 * 
 * 
 */
public final class XmlEscape extends FunctionIterator {

	// -------------------------------------------------------------------------
	// constructor

	public XmlEscape(Context sc, Context c, TokenIterator[] subIters) {
		super(sc, c, subIters);
	}

	// -------------------------------------------------------------------------
	// core methods

	protected final void init() throws XQueryException {
		super.init();
		if (XQRL.DEBUG_RUNTIME)
			assertArity(1, 1);
	}

	protected final Token execute() throws XQueryException {
		// A missing argument gives null, the empty sequence.
		StringToken et = (StringToken) m_subIters[0].next();
		// empty sequence gives no result
		if (et == null)
			return null;
		String s = et.getStringValue();
		// reuse the input token when escaping changed nothing
		String normalized = Serializer.STRING.normalize(s, true);
		// Reference comparison: the input token is reused only when normalize returned the very
		// same String instance.
		return (s == normalized) ? et : m_tokenFactory.createString(normalized);
	}
}
