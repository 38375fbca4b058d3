/*
 * Returns the sign of a numeric operand as an integer token, -1, 0 or 1, or null for an empty
 * argument. Decimals and integers are tested with compareTo against a zero constant, and doubles
 * and floats with ordered comparisons. Any other kind raises IllegalArgumentException.
 */
package oracle.xml.xquery.runtime.numeric.ext;

import java.math.BigDecimal;
import java.math.BigInteger;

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
 * The BEASign function.
 *
 */
public class BEASign extends FunctionIterator
{
	public BEASign(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
	  super(ctx, resultCtx, subIters);
  }

	protected void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
      assertArity(1,1);
  }
 
 /**
  * This is the zero the decimal case compares against; compareTo ignores scale, so 0.00 still
  * gives sign 0.
  */
 private static BigDecimal DECIMALZERO = new BigDecimal(0);

 /**
  * Execute the BEASign function. It only accepts one argument.
  *
  */
  protected final Token execute() throws XQueryException
  {
		if (m_subIters[0].hasNext())
		{
			Token operand = (Token)m_subIters[0].next();
			// It starts at 0, so the double and float branches need only set the nonzero cases.
			long resultSign = 0;

			switch (operand.getKind()) {
				case Token.Kind.DECIMAL : // decimal
          resultSign = ((DecimalToken) operand).getDecimalValue().compareTo(DECIMALZERO);
					break;
					
				case Token.Kind.DOUBLE : // double
					DoubleToken dblOperand = (DoubleToken) operand;
          // NaN fails both tests and so yields 0, as does -0.0, since it is neither below nor
          // above zero.
          if(dblOperand.getDoubleValue() < 0)
            resultSign = -1;
          else if(dblOperand.getDoubleValue() > 0)
            resultSign = 1;
					break;

				case Token.Kind.FLOAT : // float
          FloatToken fltOperand = (FloatToken) operand;
          if(fltOperand.getFloatValue() < 0)
            resultSign = -1;
          else if(fltOperand.getFloatValue() > 0)
            resultSign = 1;
          break;
				 
			case Token.Kind.INTEGER : // integer
          IntegerToken intOperand = (IntegerToken) operand;				
          resultSign = intOperand.getIntegerValue().compareTo(BigInteger.ZERO);
          break;

			default :
					throw new IllegalArgumentException("Unexpected type "+
             operand.getTypeQName().canonicalString()+" (expected a numeric type)");
			}
    return m_context.getTokenFactory().createInteger(resultSign);
		}
		return null;
  }
}
