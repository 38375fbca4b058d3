package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Tests whether the first string sorts after or equal to the second under the
 * given collation.
 * 
 * 
 */
public class StringGreaterEqual extends StringComparison {

	public StringGreaterEqual(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}

	/**
	 * True when the collator orders arg0 after arg1 or ranks the serialized values equal.
	 */
	public final boolean compare(Token arg0, Token arg1, XQueryCollator collator)
			throws XQueryException {
		return (collator.compare(((AtomicToken) arg0).serialize(),
				((AtomicToken) arg1).serialize()) >= 0);
	}
}
