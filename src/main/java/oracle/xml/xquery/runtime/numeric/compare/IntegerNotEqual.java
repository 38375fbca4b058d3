/*
 * Supplies the integer inequality test to ComparisonIterator by negating the token equality check;
 * the collator argument is not used.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerNotEqual extends ComparisonIterator 
{

  public IntegerNotEqual(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  @Override
  public final boolean compare(Token arg1,Token arg2, XQueryCollator coll) throws XQueryException
  {
    // This is the negation of the same equals call IntegerEqual makes, so the two classes give
    // opposite answers for the same pair.
    return !((IntegerToken)arg1).equals(((IntegerToken)arg2));  
  }

}
