/*
 * Subtracts a dayTimeDuration from an xs:time and returns a time token. The time comes first and
 * the duration second.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractDayTimeDurationFromTime extends ArithmeticIterator
{

  public SubtractDayTimeDurationFromTime(Context xctx,
                                         Context cctx,
                                         TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  public final Token operate(Token t, Token dur)
  {
    Time tvalue = ((TimeToken)t).getTimeValue();

    // The middle argument is null and the time's own timezone is passed last. No context zone is
    // used, so the operand's zone, which may be null, is the only one given.
    Time result = tvalue.subtract(((DurationToken)dur).getDurationValue().getDayTime(),
                                   null, tvalue.getTimezone());

    return m_tokenFactory.createTime(result);
  }
}
