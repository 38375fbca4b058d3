/*
 * Divides a year-month duration by a number of any numeric kind. The divisor becomes a BigDecimal
 * according to its token kind: double and float go through their decimal strings, integer converts
 * directly, and any other kind is read as a decimal. A zero divisor is then reported as a duration
 * overflow before the duration's own divide builds the new token. A NaN divisor is reported as a
 * user error, and an infinite one yields the zero duration at once.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import java.math.BigDecimal;

import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * DivideYearMonthDuration represents the division of a year month duration by a number
 */

public class DivideYearMonthDuration extends ArithmeticIterator {

  public DivideYearMonthDuration(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  public final Token operate(Token opnd1, Token opnd2) throws XQueryException
  {
    YearMonthDuration d1 = ((DurationToken)opnd1).getDurationValue().getYearMonth();
    BigDecimal d2;
    switch (opnd2.getKind()) {
    case Token.Kind.DOUBLE: // double
      {
        DoubleToken dt = (DoubleToken)opnd2;
        // Dividing any finite duration by infinity gives zero, so an infinite divisor returns the
        // zero year-month duration without reaching the zero check or the division.
        if (Double.isNaN(dt.getDoubleValue()))
          reportUserError(XQueryDynamicException.NAN_FOR_FLOAT_OR_DOUBLE, dt);
        else if (Double.isInfinite(dt.getDoubleValue()))
          return m_tokenFactory.createYearMonthDuration(YearMonthDuration.ZERO);
        // The double passes through its shortest decimal string, so 0.1 becomes exactly 0.1.
        d2 = new BigDecimal(Double.toString(dt.getDoubleValue()));
      }
      break;
    case Token.Kind.FLOAT: // float
      {
        FloatToken ft = (FloatToken)opnd2;
        if (Float.isNaN(ft.getFloatValue()))
          reportUserError(XQueryDynamicException.NAN_FOR_FLOAT_OR_DOUBLE, ft);
        else if (Float.isInfinite(ft.getFloatValue()))
          return m_tokenFactory.createYearMonthDuration(YearMonthDuration.ZERO);
        // Float.toString gives the shortest decimal that reads back as the same float, so 0.1f
        // enters the division as 0.1.
        d2 = new BigDecimal(Float.toString(ft.getFloatValue()));
      }
      break;
    case Token.Kind.INTEGER: // integer
      d2 = new BigDecimal(((IntegerToken)opnd2).getIntegerValue());
      break;
    default:
      // Kinds not matched above are cast to a decimal token; any other kind would throw
      // ClassCastException on this cast.
      d2 = ((DecimalToken)opnd2).getDecimalValue();
      break;
    }
    // compareTo compares by value regardless of scale, so 0 and 0.00 alike are caught here.
    if (d2.compareTo(ZERO) == 0)
      reportUserError(XQueryDynamicException.DURATION_OVERFLOW);
    // For example, P1Y divided by 2 gives P6M.
    YearMonthDuration d3 = d1.divide(d2);
    return m_tokenFactory.createYearMonthDuration(d3);
  }

}
