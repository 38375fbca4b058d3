/*
 * Handles the duration-first form of adding a day-time duration to a dateTime by swapping the
 * operands and delegating to the parent.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

// Used only when the input arguments are reversed!
public class AddDayTimeDurationToDateTimeBA extends AddDayTimeDurationToDateTime
{
  public AddDayTimeDurationToDateTimeBA(Context ictx, Context kctx, TokenIterator[] input) {
    super(ictx, kctx, input);
  }

  public final Token operate(Token opnd1, Token opnd2) throws XQueryException
  {
    // Swapping restores the dateTime-first order that the parent's casts expect; final keeps the
    // swap from being overridden.
    return super.operate(opnd2, opnd1);
  }

} /* AddDayTimeDurationToDateTimeBA */
