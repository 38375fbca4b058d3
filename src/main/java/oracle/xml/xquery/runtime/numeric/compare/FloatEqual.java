/*
 * Tests two float tokens for equality using primitive float comparison; the collator parameter,
 * here named i, is not read.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FloatEqual extends ComparisonIterator
{
  public FloatEqual(Context ctx, Context parentCtx, TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final boolean compare(Token v1, Token v2, XQueryCollator i) throws XQueryException
  {
    // Float rules apply: NaN never equals anything, 0.0f equals -0.0f, and both casts require
    // FloatTokens.
    return (((FloatToken) v1).getFloatValue() == ((FloatToken) v2).getFloatValue());
  }
}
