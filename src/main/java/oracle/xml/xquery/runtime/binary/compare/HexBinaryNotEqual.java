/*
 * Negates hexBinary byte-array equality: true when the two tokens' arrays differ in length or in
 * any byte.
 */
package oracle.xml.xquery.runtime.binary.compare;

import java.util.Arrays;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class HexBinaryNotEqual extends ComparisonIterator
{
    public HexBinaryNotEqual(Context spctx, Context dynctx, TokenIterator[] subIters)
    {
        super(spctx, dynctx, subIters);        
    }

	@Override
	public final boolean compare(Token arg1, Token arg2, XQueryCollator collator) throws XQueryException
	{
		// Two empty arrays are equal, so comparing them returns false; {0xFF} against {0x7F}
		// differs in its only byte and returns true.
		return !Arrays.equals(((HexBinaryToken)arg1).getHexBinaryValue(), 
				              ((HexBinaryToken)arg2).getHexBinaryValue());
	}
}
