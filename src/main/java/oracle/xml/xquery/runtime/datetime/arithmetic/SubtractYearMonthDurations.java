/*
 * Subtracts the second yearMonthDuration from the first and returns the difference as a
 * yearMonthDuration token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractYearMonthDurations extends ArithmeticIterator
{
  public SubtractYearMonthDurations(Context xctx,
                                    Context cctx,
                                    TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  public final Token operate(Token d1, Token d2)
  {
    DurationToken dt1 = (DurationToken)d1;
    DurationToken dt2 = (DurationToken)d2;

    // Only the year-month parts are read from both tokens. dt1 is the receiver, so the result is
    // the first operand minus the second.
    YearMonthDuration result = dt1.getDurationValue().getYearMonth().subtract(dt2.getDurationValue().getYearMonth());

    return m_tokenFactory.createYearMonthDuration(result);
  }
}
