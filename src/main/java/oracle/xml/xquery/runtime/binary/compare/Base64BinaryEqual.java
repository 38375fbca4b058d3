/*
 * Tests two base64Binary tokens for equality by comparing the byte arrays they carry, position by
 * position.
 */
package oracle.xml.xquery.runtime.binary.compare;

import java.util.Arrays;

import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Base64BinaryEqual extends ComparisonIterator
{
    public Base64BinaryEqual(Context spctx, Context dynctx, TokenIterator[] subIters)
    {
        super(spctx, dynctx, subIters);        
    }

	@Override
	public final boolean compare(Token arg1, Token arg2, XQueryCollator collator)
	{
		// The casts require both tokens to be Base64Token; true only when lengths match and every
		// byte matches, so two empty arrays are equal.
		return Arrays.equals(((Base64Token)arg1).getBase64Value(), 
				             ((Base64Token)arg2).getBase64Value());
	}
}
