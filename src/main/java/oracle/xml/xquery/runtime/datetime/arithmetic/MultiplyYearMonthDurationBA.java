/*
 * Handles number-times-duration order by swapping the operands and delegating, so both orders
 * share one conversion path.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class MultiplyYearMonthDurationBA extends MultiplyYearMonthDuration
{

  public MultiplyYearMonthDurationBA(Context xctx,
                                   Context cctx,
                                   TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  /**
   * This method is final, so no further subclass can change the swapped order.
   */
  public final Token operate(Token n, Token d) throws XQueryException
  {
    return super.operate(d, n);
  }
}
