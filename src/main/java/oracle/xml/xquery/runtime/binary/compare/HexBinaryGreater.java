/*
 * Implements greater-than for hexBinary values through BinaryGreater, the same routine the
 * base64Binary greater-than test uses, so both binary types order alike.
 */
package oracle.xml.xquery.runtime.binary.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class HexBinaryGreater extends ComparisonIterator 
{
    public HexBinaryGreater(Context spctx, Context dynctx, TokenIterator[] subIters)
    {
        super(spctx, dynctx, subIters);        
    }

	/**
	 * Example: {0x01, 0xFF} against {0x02} is decided at index 0, where the second operand's byte
	 * is larger, so the result is false despite the longer length.
	 */
	@Override
	public final boolean compare(Token arg1, Token arg2, XQueryCollator collator) throws XQueryException
	{
		// Shares its ordering with the base64 form: lexicographic over unsigned octets, and a shorter
		// prefix ranks lower.
		return BinaryGreater.compare(((HexBinaryToken)arg1).getHexBinaryValue(), 
				                     ((HexBinaryToken)arg2).getHexBinaryValue());
	}
}
