/*
 * Divides one day-time duration by another and returns their ratio as a decimal token. Both
 * durations are compared through their decimal values; a zero divisor is reported as a
 * division-by-zero error before the quotient is computed.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * DivideDayTimeDurationByDayTimeDuration represents the division of a day time duration by
 * another day time duration
 */

public class DivideDayTimeDurationByDayTimeDuration extends ArithmeticIterator {
  protected static final BigInteger TWELVE = BigInteger.valueOf(12);

  public DivideDayTimeDurationByDayTimeDuration(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  public final Token operate(Token opnd1, Token opnd2) throws XQueryException {
    DayTimeDuration d1 = ((DurationToken)opnd1).getDurationValue().getDayTime();
    DayTimeDuration d2 = ((DurationToken)opnd2).getDurationValue().getDayTime();
    // The check compares by value, so a zero divisor of any scale is reported.
    if (d2.getDecimalValue().compareTo(ZERO) == 0)
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    // The quotient keeps 18 fractional digits and rounds half up; decimal values of 2 and 3 give
    // 0.666666666666666667, and equal durations give 1 with 18 zeros after the point.
    BigDecimal d3 = d1.getDecimalValue().divide(d2.getDecimalValue(),
                                                18, BigDecimal.ROUND_HALF_UP);
    return m_tokenFactory.createDecimal(d3);
  }
}
