/*
 * Tests two double tokens for inequality with Java's != operator; the collator is not read and
 * both tokens must be DoubleTokens.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DoubleNotEqual extends ComparisonIterator
{
  public DoubleNotEqual(Context ctx, Context parentCtx
                        , TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final boolean compare(Token v1, Token v2, XQueryCollator coll) throws XQueryException
  {
    // != is the negation of ==, so a NaN operand makes this true, even NaN against NaN, while 0.0
    // and -0.0 give false.
    return (((DoubleToken) v1).getDoubleValue() !=
            ((DoubleToken) v2).getDoubleValue());
  }
}
