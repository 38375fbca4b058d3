/*
 * Subtracts two dates or two dateTimes and returns a dayTimeDuration. The kind of the first
 * operand decides how both tokens are read, and dates are promoted to DateTime first. If only one
 * side has a timezone, the context timezone is filled in on the other side.
 * subtractYieldingDayTimeDuration then computes the difference.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractDateTimes extends ArithmeticIterator
{

  public SubtractDateTimes(Context xctx,
                           Context cctx,
                           TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  public Token operate(Token val1, Token val2) throws XQueryException
  {
    DateTime dt1;
    DateTime dt2;

    switch (val1.getKind())
    {
      case Token.Kind.DATE: // date
        dt1 = ((DateToken)val1).getDateValue().asDateTime();
        dt2 = ((DateToken)val2).getDateValue().asDateTime();
        break;

      case Token.Kind.DATETIME: // dateTime
        dt1 = ((DateTimeToken)val1).getDateTimeValue();
        dt2 = ((DateTimeToken)val2).getDateTimeValue();
        break;

      // Only DATE and DATETIME are handled. Both operands are cast the same way, so the second
      // operand must match the first operand's kind.
      default: throw new IllegalStateException("unsupported kind: " + val1.getKind());
   }

    //   6.	If one operand has a timezone and the other does not , select the
    //      timezone from the current context (as defined in the Context section).
    //      For example, 2000-03-04T23:00:00Z - 2000-03-04T23:00:00 returns PT7H
    //      given context timezone "+7:00"

    if (dt1.getTimezone() == null)
    {
      // Only the first operand lacks a zone here, so it takes the context zone. When neither
      // operand has a zone, or both do, no adjustment is made.
      if (dt2.getTimezone() != null)
        dt1 = dt1.adjustToTimezone(m_context.getTimeZone());
    }
    else if (dt2.getTimezone() == null)
      dt2 = dt2.adjustToTimezone(m_context.getTimeZone());

    // dt1 is the receiver, which keeps the left-minus-right order shown in the rule comment's
    // example.
    DayTimeDuration dtd = dt1.subtractYieldingDayTimeDuration(dt2);

    return m_tokenFactory.createDayTimeDuration(dtd);
  }
}
