/*
 * Rounds a numeric operand to a given number of fraction digits using half-up rounding, with the
 * precision taken as an int from the second argument. Decimal, double and float operands are
 * converted to BigDecimal, rescaled and returned as decimals. Integer operands come back as they
 * are unless the precision is negative. Either argument being empty yields null.
 */
package oracle.xml.xquery.runtime.numeric.ext;

import java.math.BigDecimal;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/*
 * The BEARound function.
 *
 */
public class BEARound extends FunctionIterator
{
  public BEARound(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  protected void init() throws XQueryException
  {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
      assertArity(2,2);
  }
        
  protected final Token execute() throws XQueryException
  {
    if (m_subIters[0].hasNext() && m_subIters[1].hasNext()) {
      // Get the argument for the rounding
			IntegerToken next = (IntegerToken) m_subIters[1].peekNext();
			int argument = CompilerTools.intValueExact(next);
      BigDecimal decValue = null;
      Token operand = m_subIters[0].next();
      switch (operand.getKind()) {
        case Token.Kind.DECIMAL: // decimal
          DecimalToken decOperand = (DecimalToken) operand;
          decValue = decOperand.getDecimalValue();
        break;
        case Token.Kind.DOUBLE: // double
          DoubleToken dblOperand = (DoubleToken) operand;
          // new BigDecimal(double) keeps the exact binary value, so a double written as 2.675 is
          // really slightly below it and rounds to 2.67 at precision 2; NaN or infinity makes the
          // constructor throw NumberFormatException.
          decValue = new BigDecimal(dblOperand.getDoubleValue());
        break;
        case Token.Kind.FLOAT: // float
          FloatToken fltOperand = (FloatToken) operand;
          decValue = new BigDecimal(fltOperand.getFloatValue());
        break;
        case Token.Kind.INTEGER: // integer
          // Integer operands come back unchanged unless a negative precision rounds them to tens,
          // hundreds and so on, as it does decimals.
          if (argument >= 0)
            return operand;
          // For 125 at precision -1, the scale becomes -1 and half-up gives 1.3E+2, which
          // toBigInteger turns into 130.
          return m_context.getTokenFactory().createInteger(
              new BigDecimal(((IntegerToken) operand).getIntegerValue())
                  .setScale(argument, BigDecimal.ROUND_HALF_UP).toBigInteger());
        default:
          throw new IllegalArgumentException("Unexpected type "
              + operand.getTypeQName().canonicalString()
              + " (expected a numeric type)");
      }

      // ROUND_HALF_UP moves halves away from zero: 2.5 and -2.5 at precision 0 give 3 and -3.
      decValue = decValue.setScale(argument , BigDecimal.ROUND_HALF_UP);
      return m_context.getTokenFactory().createDecimal(decValue);
    }
    return null;
  }
}
