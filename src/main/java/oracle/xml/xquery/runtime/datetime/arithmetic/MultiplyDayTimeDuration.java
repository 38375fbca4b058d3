/*
 * Multiplies a day-time duration by a number of any numeric kind. The factor is turned into a
 * BigDecimal according to its token kind: double and float go through their decimal strings,
 * integer converts directly, and any other kind is read as a decimal. The duration's own multiply
 * then builds the result token. A NaN or infinite factor is reported as a user error, because
 * neither gives a finite duration.
 */
package oracle.xml.xquery.runtime.datetime.arithmetic;

import java.math.BigDecimal;

import oracle.xml.xquery.datetime.DayTimeDuration;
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
 * MultiplyDayTimeDuration represents the multiplication of a number by a day time duration
 */

public class MultiplyDayTimeDuration extends ArithmeticIterator
{
  public MultiplyDayTimeDuration(Context ictx, Context keptCtx, TokenIterator[] input) {
    super(ictx, keptCtx, input);
  }

  /**
   * The duration must be the first operand and the number the second; the BA subclass swaps them
   * when the query puts the number first.
   */
  public Token operate(Token opnd1, Token opnd2) throws XQueryException
  {
    DayTimeDuration d1 = ((DurationToken)opnd1).getDurationValue().getDayTime();
    BigDecimal d2;
    switch (opnd2.getKind()) {
    case Token.Kind.DOUBLE: // double
      {
        DoubleToken dt = (DoubleToken)opnd2;
        // Unlike division, where infinity yields the zero duration, an infinite factor here is
        // reported as a duration overflow, since the product has no finite value.
        if (Double.isNaN(dt.getDoubleValue()))
          reportUserError(XQueryDynamicException.NAN_FOR_FLOAT_OR_DOUBLE, dt);
        else if (Double.isInfinite(dt.getDoubleValue()))
          reportUserError(XQueryDynamicException.DURATION_OVERFLOW, dt);
        d2 = new BigDecimal(Double.toString(dt.getDoubleValue()));
      }
      break;
    case Token.Kind.FLOAT: // float
      {
        FloatToken ft = (FloatToken)opnd2;
        if (Float.isNaN(ft.getFloatValue()))
          reportUserError(XQueryDynamicException.NAN_FOR_FLOAT_OR_DOUBLE, ft);
        else if (Float.isInfinite(ft.getFloatValue()))
          reportUserError(XQueryDynamicException.DURATION_OVERFLOW, ft);
        // Float.toString keeps the factor at its shortest decimal form, so 1.5f enters the product
        // as exactly 1.5.
        d2 = new BigDecimal(Float.toString(ft.getFloatValue()));
      }
      break;
    case Token.Kind.INTEGER: // integer
      d2 = new BigDecimal(((IntegerToken)opnd2).getIntegerValue());
      break;
    default:
      // Any other kind is cast to a decimal token; a token of another kind would throw
      // ClassCastException.
      d2 = ((DecimalToken)opnd2).getDecimalValue();
      break;
    }
    // No zero check is made here, because multiplying by zero is defined. For example, PT1H30M
    // times 2.5 gives PT3H45M.
    DayTimeDuration d3 = d1.multiply(d2);
    return m_tokenFactory.createDayTimeDuration(d3);
  }
}
