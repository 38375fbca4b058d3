/*
 * Tests two hexBinary tokens for equality by comparing the byte arrays they carry.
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

public class HexBinaryEqual extends ComparisonIterator
{
    public HexBinaryEqual(Context spctx, Context dynctx, TokenIterator[] subIters)
    {
        super(spctx, dynctx, subIters);        
    }

	@Override
	public final boolean compare(Token arg1, Token arg2, XQueryCollator collator) throws XQueryException
	{
		// Equal only when both arrays have the same length and the same byte at each index; for
		// example {0x0A} and {0x0A, 0x00} are unequal because the lengths differ.
		return Arrays.equals(((HexBinaryToken)arg1).getHexBinaryValue(), 
				             ((HexBinaryToken)arg2).getHexBinaryValue());
	}
}
