/*
 * Tests two atomic operands for equality under a collator by comparing their serialized string
 * forms.
 */
package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Tests whether two strings are equal under the given collation.
 * 
 * 
 */
public class StringEqual extends StringComparison {

	public StringEqual(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}

	public final boolean compare(Token arg0, Token arg1, XQueryCollator collator)
			throws XQueryException {
		// The operands count as equal when the collator returns 0, so strings the collation ranks
		// as equivalent may match even if not identical.
		return (collator.compare(((AtomicToken) arg0).serialize(),
				((AtomicToken) arg1).serialize()) == 0);
	}
}
