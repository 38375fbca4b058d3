/*
 * Tests whether two atomic operands differ by comparing their serialized string forms under the
 * supplied collator.
 */
package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Tests whether two strings differ under the given collation.
 * 
 * 
 */
public class StringNotEqual extends StringComparison {

	public StringNotEqual(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}

	public final boolean compare(Token arg0, Token arg1, XQueryCollator collator)
			throws XQueryException {
		// Any nonzero collator result means unequal, which gives the opposite answer to
		// StringEqual for the same operands and collator.
		return (collator.compare(((AtomicToken) arg0).serialize(),
				((AtomicToken) arg1).serialize()) != 0);
	}
}
