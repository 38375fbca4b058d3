/*
 * Subtracts a yearMonthDuration from a dateTime. The dateTime comes first and the duration second.
 * Only the duration's year-month part is read, DateTime.subtract computes the result, and the
 * factory wraps it as a dateTime token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractYearMonthDurationFromDateTime extends ArithmeticIterator
{

  public SubtractYearMonthDurationFromDateTime(Context xctx,
                                               Context cctx,
                                               TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  public final Token operate(Token dt, Token dur)
  {
    DateTime tvalue = ((DateTimeToken)dt).getDateTimeValue();
    YearMonthDuration dvalue = ((DurationToken)dur).getDurationValue().getYearMonth();
    // This method does no timezone adjustment or day-time subtraction itself. Any day-time part of
    // the duration has already been dropped by getYearMonth.
    DateTime result = tvalue.subtract(dvalue);

    return m_tokenFactory.createDateTime(result);
  }
}
