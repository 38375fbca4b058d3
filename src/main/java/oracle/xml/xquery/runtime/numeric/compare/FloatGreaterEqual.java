/*
 * Supplies the float greater-or-equal test to ComparisonIterator by overriding its compare hook
 * with a primitive comparison; the collator argument is not used.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FloatGreaterEqual extends ComparisonIterator 
{

  public FloatGreaterEqual(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  @Override
  public final boolean compare(Token arg1, Token arg2, XQueryCollator coll) throws XQueryException
  {
    // Both tokens are cast to FloatToken, so any other kind throws ClassCastException; a NaN on
    // either side makes the result false.
    return (((FloatToken)arg1).getFloatValue()>=((FloatToken)arg2).getFloatValue());
  }

}
