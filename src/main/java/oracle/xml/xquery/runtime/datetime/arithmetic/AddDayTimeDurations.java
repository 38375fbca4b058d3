/*
 * Adds two day-time durations and returns their sum as a new day-time duration token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class AddDayTimeDurations extends ArithmeticIterator {

  public AddDayTimeDurations(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  /**
   * Both operands are read the same way, and the sum does not depend on their order, so there is
   * no swapped BA form; final blocks overriding.
   */
  public final Token operate(Token opnd1, Token opnd2)
  {
    DayTimeDuration d1 = ((DurationToken)opnd1).getDurationValue().getDayTime();
    DayTimeDuration d2 = ((DurationToken)opnd2).getDurationValue().getDayTime();
    // For example, PT1H plus PT30M gives PT1H30M.
    DayTimeDuration d3 = d1.add(d2);
    return m_tokenFactory.createDayTimeDuration(d3);
  }

}
