/*
 * Decides whether the first decimal operand is greater than or equal to the second, with
 * DecimalComparison supplying promoted operands and boxing the boolean result.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DecimalGreaterEqual extends DecimalComparison
{
  public DecimalGreaterEqual(Context ctx, Context parentCtx
                             , TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final boolean compare(Token v1, Token v2, XQueryCollator coll) throws XQueryException
  {
    // Being scale-blind, compareTo returns 0 for 1.10 and 1.1, so this yields true for them.
    return (((DecimalToken) v1).getDecimalValue().
      compareTo(((DecimalToken) v2).getDecimalValue()) >= 0);
  }
}
