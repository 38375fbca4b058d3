package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Tests whether the first URI value sorts before or equal to the second under
 * the given collation.
 * 
 * 
 */
public class URILessEqual extends StringComparison {

	public URILessEqual(Context sc, Context c, TokenIterator[] array) {
		super(sc, c, array);
	}

	/**
	 * True when the collator orders arg0's URI value before arg1's or ranks the two equal.
	 */
	public boolean compare(Token arg0, Token arg1, XQueryCollator collator)
			throws XQueryException {
		return (collator.compare(((URIToken) arg0).getURIValue(),
				((URIToken) arg1).getURIValue()) <= 0);
	}
}
