/*
 * Supplies the float less-than test to ComparisonIterator by overriding its compare hook with a
 * primitive comparison; the collator argument is not used.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FloatLess extends ComparisonIterator
{

  public FloatLess(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  @Override
  public final boolean compare(Token arg1, Token arg2, XQueryCollator coll) throws XQueryException
  {
    // A NaN on either side makes < false, so NaN is neither less than nor greater than any value
    // here.
    return (((FloatToken)arg1).getFloatValue()<((FloatToken)arg2).getFloatValue());
  }

}
