/*
 * Adds a day-time duration to a dateTime. The first operand is cast to a dateTime token and the
 * second to a duration token whose day-time part is used, and the sum is wrapped by the inherited
 * token factory.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class AddDayTimeDurationToDateTime extends ArithmeticIterator
{
  public AddDayTimeDurationToDateTime(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  /**
   * Operand order is fixed: dateTime first, then duration. The reversed order is handled by the BA
   * subclass, which swaps the operands before calling this method.
   */
  public Token operate(Token opnd1, Token opnd2) throws XQueryException
  {
    DateTime d1 = ((DateTimeToken) opnd1).getDateTimeValue();
    DayTimeDuration d2 = ((DurationToken) opnd2).getDurationValue().getDayTime();
    DateTime d3 = d1.add(d2);
    return m_tokenFactory.createDateTime(d3);
  }

} /* AddDayTimeDurationToDateTime */
