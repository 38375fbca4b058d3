/*
 * Adds a day-time duration to a time, with the time as the first operand, and returns the result
 * as a new time token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class AddDayTimeDurationToTime extends ArithmeticIterator {

  public AddDayTimeDurationToTime(Context ictx, Context keptctx, TokenIterator []input) {
    super(ictx, keptctx, input);
  }

  public Token operate(Token opnd1, Token opnd2)
  {
    Time t1 = ((TimeToken)opnd1).getTimeValue();
    DayTimeDuration dur = ((DurationToken)opnd2).getDurationValue().getDayTime();
    // In XQuery time arithmetic the sum wraps around midnight, so 23:00:00 plus PT2H gives
    // 01:00:00. The operand's own timezone is handed to add for the result.
    Time t3 = t1.add(dur, null, t1.getTimezone());
    return m_tokenFactory.createTime(t3);
  }

}
