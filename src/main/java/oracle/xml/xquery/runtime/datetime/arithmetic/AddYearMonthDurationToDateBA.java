/*
 * Handles the duration-first form of adding a year-month duration to a date by swapping the
 * operands and delegating to the parent.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

// Used only when the input arguments are reversed
public class AddYearMonthDurationToDateBA extends AddYearMonthDurationToDate {

  public AddYearMonthDurationToDateBA(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  public final Token operate(Token opnd1, Token opnd2) {
    // The swap puts the date first, as the parent's DateToken cast needs.
    return super.operate(opnd2, opnd1);
  }

}
