/*
 * Supplies the integer greater-or-equal test to ComparisonIterator by comparing the tokens'
 * BigInteger values; the collator argument is not used.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerGreaterEqual extends ComparisonIterator 
{

  public IntegerGreaterEqual(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  @Override
  public final boolean compare(Token arg1,Token arg2, XQueryCollator coll) throws XQueryException
  {
    // >= 0 also accepts the equal case: 7 against 7 gives compareTo 0 and therefore true.
    return (((IntegerToken)arg1).getIntegerValue().compareTo(((IntegerToken)arg2).getIntegerValue()) >= 0);  
  }

}
