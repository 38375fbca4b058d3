/*
 * Adds two year-month durations and returns their sum as a new year-month duration token.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class AddYearMonthDurations extends ArithmeticIterator {

  public AddYearMonthDurations(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  /**
   * Both operands are read the same way, and the sum does not depend on their order, so no swapped
   * BA form exists; final blocks overriding.
   */
  public final Token operate(Token opnd1, Token opnd2)
  {
    YearMonthDuration d1 = ((DurationToken)opnd1).getDurationValue().getYearMonth();
    YearMonthDuration d2 = ((DurationToken)opnd2).getDurationValue().getYearMonth();
    // For example, P1Y plus P6M gives P1Y6M.
    YearMonthDuration d3 = d1.add(d2);
    return m_tokenFactory.createYearMonthDuration(d3);
  }

}
