/*
 * Supplies the integer greater-than test to ComparisonIterator by comparing the tokens' BigInteger
 * values; the collator argument is not used.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerGreater extends ComparisonIterator 
{
  public IntegerGreater(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  @Override
  public final boolean compare(Token arg1,Token arg2,XQueryCollator coll) throws XQueryException
  {
    // compareTo returns a negative, zero or positive number, so > 0 holds only when arg1 is
    // strictly larger, e.g. 10^30 against 10^29.
    return (((IntegerToken)arg1).getIntegerValue().compareTo(((IntegerToken)arg2).getIntegerValue()) > 0);  
  }

}
