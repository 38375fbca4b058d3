/*
 * Tests whether two URI operands differ by handing their URI values to the supplied collator.
 */
package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Tests whether two URI values differ under the given collation.
 * 
 * 
 */
public class URINotEqual extends StringComparison {

	public URINotEqual(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}

	public boolean compare(Token arg0, Token arg1, XQueryCollator collator) throws XQueryException {
		// Both operands must be URIToken instances, and any nonzero collator result means they
		// differ.
		return (collator.compare(((URIToken) arg0).getURIValue(),
				((URIToken) arg1).getURIValue()) != 0);
	}
}
