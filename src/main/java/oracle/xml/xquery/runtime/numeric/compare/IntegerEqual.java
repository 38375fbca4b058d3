/*
 * Supplies the integer equality test to ComparisonIterator by overriding its compare hook; the
 * collator argument is not used.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerEqual extends ComparisonIterator 
{

  public IntegerEqual(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  @Override
  public final boolean compare(Token arg1,Token arg2,XQueryCollator coll) throws XQueryException
  {
    // Equality is delegated to IntegerToken.equals, whereas the ordering comparisons in this
    // package compare getIntegerValue results with compareTo.
    return ((IntegerToken)arg1).equals(((IntegerToken)arg2));  
  }
}
