/*
 * Divides one year-month duration by another and returns the ratio as a decimal token. Each
 * duration is reduced to its integer value, the divisor is checked for zero, and the quotient is
 * taken as a BigDecimal division with a fixed scale.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * DivideYearMonthDurationByYearMonthDuration represents the division of a year month duration by another year month duration
 */

public class DivideYearMonthDurationByYearMonthDuration extends ArithmeticIterator {
  protected static final BigInteger TWELVE = BigInteger.valueOf(12);

  public DivideYearMonthDurationByYearMonthDuration(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  public final Token operate(Token opnd1, Token opnd2) throws XQueryException {
    YearMonthDuration d1 = ((DurationToken)opnd1).getDurationValue().getYearMonth();
    YearMonthDuration d2 = ((DurationToken)opnd2).getDurationValue().getYearMonth();
    // BigInteger.doubleValue is 0 only for a zero integer, since large values become infinity and
    // never zero, so this test catches exactly a zero divisor.
    if (d2.getIntegerValue().doubleValue() == 0)
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    BigInteger i1 = d1.getIntegerValue();
    BigInteger i2 = d2.getIntegerValue();
    // The result has 18 fractional digits, rounded half up; integer values of 13 and 12 give
    // 1.083333333333333333.
    BigDecimal d3 = (new BigDecimal(i1)).divide(new BigDecimal(i2),
                                                18, BigDecimal.ROUND_HALF_UP);
    return m_tokenFactory.createDecimal(d3);
  }
}
