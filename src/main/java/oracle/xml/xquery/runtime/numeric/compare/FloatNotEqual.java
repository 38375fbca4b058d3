/*
 * Supplies the float inequality test to ComparisonIterator by overriding its compare hook with a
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

public class FloatNotEqual extends ComparisonIterator 
{
  public FloatNotEqual(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  @Override
  public final boolean compare(Token arg1, Token arg2, XQueryCollator coll) throws XQueryException
  {
    // Unlike the other float comparisons, != is true when either side is NaN, even NaN against
    // NaN.
    return (((FloatToken)arg1).getFloatValue() != ((FloatToken)arg2).getFloatValue());
  }

}
