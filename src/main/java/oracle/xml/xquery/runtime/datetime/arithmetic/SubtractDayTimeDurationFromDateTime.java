/*
 * Subtracts a dayTimeDuration from a dateTime. operate takes the dateTime first and the duration
 * second, reads the day-time part of the duration, and lets DateTime.subtract compute the result,
 * which is wrapped as a dateTime token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractDayTimeDurationFromDateTime extends ArithmeticIterator
{

  public SubtractDayTimeDurationFromDateTime(Context xctx,
                                             Context cctx,
                                             TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  public final Token operate(Token dt, Token dur)
  {
    DateTime tvalue = ((DateTimeToken)dt).getDateTimeValue();
    DayTimeDuration dvalue = ((DurationToken)dur).getDurationValue().getDayTime();
    // No timezone adjustment happens here. The dateTime is passed with whatever zone it was read
    // with.
    DateTime result = tvalue.subtract(dvalue);

    return m_tokenFactory.createDateTime(result);
  }
}
