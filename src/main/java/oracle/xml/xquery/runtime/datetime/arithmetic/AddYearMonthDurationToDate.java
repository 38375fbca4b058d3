/*
 * Adds a year-month duration to a date, with the date as the first operand, and returns the result
 * as a new date token.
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

public class AddYearMonthDurationToDate extends ArithmeticIterator {

  public AddYearMonthDurationToDate(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  public Token operate(Token opnd1, Token opnd2)
  {
    Date d1 = ((DateToken) opnd1).getDateValue();
    YearMonthDuration d2 = ((DurationToken) opnd2).getDurationValue().getYearMonth();
    // Only the duration's year-month part is read; for example, 2000-01-15 plus P1Y2M gives
    // 2001-03-15.
    Date d3 = d1.add(d2);
    return m_tokenFactory.createDate(d3);
  }

}
