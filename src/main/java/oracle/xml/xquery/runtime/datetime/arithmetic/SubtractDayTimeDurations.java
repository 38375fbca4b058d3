/*
 * Subtracts the second dayTimeDuration from the first and returns the difference as a
 * dayTimeDuration token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractDayTimeDurations extends ArithmeticIterator
{
  public SubtractDayTimeDurations(Context xctx,
                                  Context cctx,
                                  TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  public final Token operate(Token d1, Token d2)
  {
    // Only the day-time parts of both values are read. d1 is the receiver of subtract, so the
    // operands are taken left minus right, and swapping them reverses the direction.
    DayTimeDuration result = ((DurationToken)d1).getDurationValue().getDayTime().subtract(((DurationToken)d2).getDurationValue().getDayTime());
    return m_tokenFactory.createDayTimeDuration(result);
  }
}
