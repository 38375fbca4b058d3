/*
 * Adds a year-month duration to a dateTime, with the dateTime as the first operand, and wraps the
 * sum in a new dateTime token.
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

public class AddYearMonthDurationToDateTime extends ArithmeticIterator
{
  public AddYearMonthDurationToDateTime(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  public Token operate(Token opnd1, Token opnd2)
  {
    DateTime d1 = ((DateTimeToken) opnd1).getDateTimeValue();
    YearMonthDuration d2 = ((DurationToken) opnd2).getDurationValue().getYearMonth();
    // Only the year-month part of the duration is used; for example, 2000-01-15T10:00:00 plus P1M
    // gives 2000-02-15T10:00:00, with the time of day unchanged.
    DateTime d3 = d1.add(d2);
    return m_tokenFactory.createDateTime(d3);
  }

} /* AddYearMonthDurationToDateTime */
