/*
 * Negates the same byte-array equality used for base64Binary equality, so the test holds whenever
 * lengths differ or any byte position differs.
 */
package oracle.xml.xquery.runtime.binary.compare;

import java.util.Arrays;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Base64BinaryNotEqual extends ComparisonIterator 
{
    public Base64BinaryNotEqual(Context spctx, Context dynctx, TokenIterator[] subIters)
    {
        super(spctx, dynctx, subIters);        
    }

	@Override
	public final boolean compare(Token arg1, Token arg2, XQueryCollator collator) throws XQueryException
	{
		// Example: {1,2} and {1,3} differ at index 1, so Arrays.equals is false and this returns
		// true; arrays of different length also return true.
		return !Arrays.equals(((Base64Token)arg1).getBase64Value(), 
				              ((Base64Token)arg2).getBase64Value());
	}
}
