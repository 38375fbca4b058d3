/*
 * Subtracts a yearMonthDuration from a date. operate reads the date and the year-month part of the
 * duration, Date.subtract computes the result, and the token factory wraps it as a date token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractYearMonthDurationFromDate extends ArithmeticIterator
{

  public SubtractYearMonthDurationFromDate(Context xctx,
                                           Context cctx,
                                           TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  public final Token operate(Token dt, Token dur)
  {
    Date tvalue = ((DateToken)dt).getDateValue();
    YearMonthDuration dvalue = ((DurationToken)dur).getDurationValue().getYearMonth();
    // No timezone normalization comes before this call. The date keeps whatever zone it was read
    // with.
    Date result = tvalue.subtract(dvalue);

    return m_tokenFactory.createDate(result);
  }
}
