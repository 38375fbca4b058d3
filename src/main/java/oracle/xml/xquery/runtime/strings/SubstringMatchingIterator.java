/*
 * Serves as the base for string functions that take a source, a pattern and an optional collation
 * argument. execute reads one item from each argument iterator and treats an empty source or
 * pattern as "". It picks a collator and passes all three to the subclass's match, whose Token
 * becomes the function result. With two arguments, the default collator from the static context is
 * fetched once and kept in m_defaultCollator for later calls. With three, the collator is resolved
 * from the third argument on every call.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class SubstringMatchingIterator extends FunctionIterator {

	// -------------------------------------------------------------------------
	// fields

	XQueryCollator m_defaultCollator = null;

	// -------------------------------------------------------------------------
	// constructor

	public SubstringMatchingIterator(Context sc, Context c,
			TokenIterator[] subIters) {
		super(sc, c, subIters);
	}

	// -------------------------------------------------------------------------
	// bridge methods

	protected final void init() throws XQueryException {
		super.init();
		// The check for two or three arguments runs only when runtime debugging is switched on.
		if (XQRL.DEBUG_RUNTIME)
			assertArity(2, 3);
	}

	// -------------------------------------------------------------------------
	// core methods

	protected final Token execute() throws XQueryException {
		// --- execute pattern and source iterators
		StringToken et1 = (StringToken) m_subIters[1].next();
		// The pattern iterator is read before the source iterator, and an empty sequence on either
		// side counts as the empty string.
		String pattern = (et1 == null) ? "" : et1.getStringValue();
		StringToken et0 = (StringToken) m_subIters[0].next();
		String source = (et0 == null) ? "" : et0.getStringValue();

		// --- fetch collator
		XQueryCollator collator;
		if (m_subIters.length == 3) { // get collator from third param
			collator = XQueryCollatorFactory.getCollatorRelative(
					((StringToken) m_subIters[2].next()).getStringValue(),
					m_staticContext, m_context, m_sourceLoc);
		} else { // take default collator
			// The default collator is cached lazily, so the factory is asked only on the first
			// two-argument call of this instance.
			if (m_defaultCollator == null)
				m_defaultCollator = XQueryCollatorFactory.getDefaultCollator(
						m_staticContext, m_context, m_sourceLoc);
			collator = m_defaultCollator;
		}

		return match(source, pattern, collator);
	}

	// -------------------------------------------------------------------------
	// common methods

	/**
	 * Matches a source String against a pattern represented as a String. The
	 * algorithm of the matching is defined by the subclasses.
	 * 
	 */
	protected abstract Token match(String source, String pattern,
			XQueryCollator col) throws XQueryException;
}
