/*
 * Implements greater-than for base64Binary values by handing both byte arrays to BinaryGreater,
 * which returns true only when the first operand ranks above the second.
 */
package oracle.xml.xquery.runtime.binary.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Base64BinaryGreater extends ComparisonIterator 
{
    public Base64BinaryGreater(Context spctx, Context dynctx,
            TokenIterator[] subIters)
    {
        super(spctx, dynctx, subIters);        
    }

	/**
	 * Example: {1,5} against {1,5,0} matches on both shared bytes, then the lengths decide; 2 > 3
	 * is false, so the result is false.
	 */
	@Override
	public final boolean compare(Token arg1, Token arg2, XQueryCollator collator) throws XQueryException
	{
		// Ordering is lexicographic over unsigned octets; see BinaryGreater.
		return BinaryGreater.compare(((Base64Token)arg1).getBase64Value(), 
				                     ((Base64Token)arg2).getBase64Value());
	}
}
