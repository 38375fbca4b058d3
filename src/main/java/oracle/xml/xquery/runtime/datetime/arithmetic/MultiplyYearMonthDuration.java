/*
 * Multiplies a year-month duration by a number. operate reads the year-month part of the duration
 * token, turns the numeric token into a BigDecimal according to its kind, and passes both to
 * YearMonthDuration.multiply; the token factory then wraps the product. A double or float that is
 * NaN or infinite is reported as a user error before it is converted. operate takes the duration
 * first and the number second, and the BA subclass reverses that order.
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

public class MultiplyYearMonthDuration extends ArithmeticIterator
{

  public MultiplyYearMonthDuration(Context xctx,
                                   Context cctx,
                                   TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  public Token operate(Token d, Token n) throws XQueryException
  {
    // Only the year-month component is used. Any day-time part of the duration value is ignored
    // here.
    YearMonthDuration dvalue = ((DurationToken)d).getDurationValue().getYearMonth();

    BigDecimal nvalue;

    // The token's kind decides how the factor becomes a BigDecimal, so multiply gets a decimal
    // value whichever numeric type was supplied.
    switch( n.getKind() )
    {
      case Token.Kind.DOUBLE: // double
      {
        DoubleToken dbl = (DoubleToken)n;

        // BigDecimal cannot represent NaN or infinity, so each is reported under its own error
        // code before the conversion below.
        if (Double.isNaN(dbl.getDoubleValue()))
          reportUserError(XQueryDynamicException.NAN_FOR_FLOAT_OR_DOUBLE, dbl);
        else if (Double.isInfinite(dbl.getDoubleValue()))
          reportUserError(XQueryDynamicException.DURATION_OVERFLOW, dbl);
        // The double passes through its shortest decimal string, so 0.1 becomes exactly 0.1.
        nvalue = new BigDecimal(Double.toString(dbl.getDoubleValue()));
        break;
      }

      case Token.Kind.FLOAT: // float
        FloatToken flt = (FloatToken)n;

        if (Double.isNaN(flt.getFloatValue()))
          reportUserError(XQueryDynamicException.NAN_FOR_FLOAT_OR_DOUBLE, flt);
        else if (Double.isInfinite(flt.getFloatValue()))
          reportUserError(XQueryDynamicException.DURATION_OVERFLOW, flt);
        // Float.toString gives the float's shortest decimal string, so 0.1f becomes 0.1 rather
        // than the widened double 0.10000000149011612.
        nvalue = new BigDecimal(Float.toString(flt.getFloatValue()));
        break;

      case Token.Kind.INTEGER: // integer
        // Integers cannot be NaN or infinite, so they are converted without any checks.
        nvalue = new BigDecimal(((IntegerToken)n).getIntegerValue());
        break;

      default:
          // Any kind other than the three above is cast to DecimalToken, so a token of another
          // type fails here with a ClassCastException.
          nvalue = ((DecimalToken)n).getDecimalValue();
    }
    YearMonthDuration result = dvalue.multiply(nvalue);

    return m_tokenFactory.createYearMonthDuration(result);
  }
}
