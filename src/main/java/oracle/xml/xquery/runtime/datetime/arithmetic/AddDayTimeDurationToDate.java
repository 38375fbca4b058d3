/*
 * Adds a day-time duration to a date, with the date as the first operand and the duration as the
 * second, and returns the sum as a new date token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class AddDayTimeDurationToDate extends ArithmeticIterator {

  public AddDayTimeDurationToDate(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  public Token operate(Token opnd1, Token opnd2) throws XQueryException {
    Date d1 = ((DateToken) opnd1).getDateValue();
    DayTimeDuration d2 = ((DurationToken) opnd2).getDurationValue().getDayTime();
    // The date is widened to a dateTime so the duration's hours, minutes and seconds take part
    // before a date is taken back; for example, 2000-01-01 plus PT36H gives 2000-01-02.
    Date d3 = d1.asDateTime().add(d2).getDateWithTimezone();
    return m_tokenFactory.createDate(d3);
  }

}
