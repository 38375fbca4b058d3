package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractTimes extends ArithmeticIterator
{

  public SubtractTimes(Context xctx,
                       Context cctx,
                       TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  /**
   * Finds the difference between two times as a dayTimeDuration.
   */
  public final Token operate(Token t1, Token t2) throws XQueryException
  {
    Time tvalue1 = ((TimeToken)t1).getTimeValue();
    Time tvalue2 = ((TimeToken)t2).getTimeValue();

    //   6.	If one operand has a timezone and the other does not , select the
    //      timezine from the current context (as defined in the Context section).
    //      For example, 2000-03-04T23:00:00Z - 2000-03-04T23:00:00 returns PT7H
    //      given context timezone "+7:00"

    if (tvalue1.getTimezone() == null)
    {
      // Only the time with no timezone is given the context timezone, so both times are compared
      // on the same footing. When both have a timezone or both lack one, neither is changed.
      if (tvalue2.getTimezone() != null)
        tvalue1 = tvalue1.adjustToTimezone(m_context.getTimeZone());
    }
    else if (tvalue2.getTimezone() == null)
      tvalue2 = tvalue2.adjustToTimezone(m_context.getTimeZone());

    DayTimeDuration dtd = tvalue1.subtract(tvalue2);

    return m_tokenFactory.createDayTimeDuration(dtd);
  }
}
