/*
 * Raises a numeric operand to an integer exponent: execute reads the exponent from the second
 * argument, then the operand from the first, and dispatches on the operand's kind. Decimal and
 * integer operands go through the exact decimalPow recursion and come back as decimals. Double and
 * float operands use Math.pow. An empty argument on either side gives an empty result.
 */
package oracle.xml.xquery.runtime.numeric.ext;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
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
 * The power function.
 *
 */
public class BEAPower extends FunctionIterator
{
	public BEAPower(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
	  super(ctx, resultCtx, subIters);
  }

	protected void init() throws XQueryException {
		super.init();
		if (XQRL.DEBUG_RUNTIME)
			assertArity(2,2);
	}
		
	/**
	 * Square-and-multiply recursion needs about log2(exponent) multiplications and gives an exact
	 * BigDecimal result. A negative exponent gives the reciprocal, at the scale of decimal division.
	 */
	private BigDecimal decimalPow(BigDecimal dec, long exponent) throws XQueryException
	{
		// Zero to a negative power is reported as division by zero; otherwise 2 to the power -2,
		// for example, becomes 1 divided by 4, giving 0.250000000000000000 at scale 18 under
		// XQRL.DECIMAL_ROUNDING.
		if(exponent<0L)
		{
			if(dec.signum()==0)
				reportUserError(XQueryDynamicException.DIV_BY_ZERO);
			return BigDecimal.ONE.divide(decimalPow(dec,-exponent), 18, XQRL.DECIMAL_ROUNDING);
		}

		if(exponent==0L)
			return BigDecimal.ONE;

		if(exponent==1L)
			return dec;

		BigDecimal tempDec=decimalPow(dec,exponent/2);
		BigDecimal resultDec= tempDec.multiply(tempDec);

		// The double division keeps the .5 that integer division drops, so this is true only for
		// odd exponents: for 5, exponent/2 is 2, squaring gives dec^4 and one more multiply gives
		// dec^5.
		if((double)exponent/2 != (double)(exponent/2))
		{
			resultDec = resultDec.multiply(dec);
		}

		return resultDec;
	}

  /**
   * Execute the power function. It takes the operand as first argument
   * and an integer exponent as second argument.
   *
   */
  protected final Token execute() throws XQueryException
  {
		// Both arguments must have an item; otherwise null is returned without next being called
		// on either iterator.
		if (m_subIters[0].hasNext() && m_subIters[1].hasNext())
		{
      // Get the exponent
			Token next = (Token)m_subIters[1].next();
			Token operand = (Token)m_subIters[0].next();

			switch (operand.getKind()) {
				case Token.Kind.DECIMAL : // decimal
					BigDecimal bigDec=((DecimalToken)operand).getDecimalValue();
					bigDec=decimalPow(bigDec,((IntegerToken)next).longValueExact());
					return m_context.getTokenFactory().createDecimal(bigDec);

				case Token.Kind.DOUBLE : // double
					// Math.pow takes the exponent as a double; for a float operand the value is
					// widened here and the result narrowed back to float below.
					double pwval = Math.pow(((DoubleToken)operand).getDoubleValue(),
																	((IntegerToken)next).getIntegerValue().doubleValue());
					return m_context.getTokenFactory().createDouble(pwval);

				case Token.Kind.FLOAT : // float
					pwval = Math.pow(((FloatToken)operand).getFloatValue(),
															 ((IntegerToken)next).getIntegerValue().doubleValue());
		      return m_context.getTokenFactory().createFloat((float)pwval);

				case Token.Kind.INTEGER : // integer
					IntegerToken intOperand = (IntegerToken) operand;				
					// An integer operand is lifted to BigDecimal, so 2 to the power 3 comes back
					// as the decimal 8, not as an integer.
					bigDec=new BigDecimal(intOperand.getIntegerValue());
					bigDec=decimalPow(bigDec,((IntegerToken)next).longValueExact());
					return m_context.getTokenFactory().createDecimal(bigDec);

				default :
					throw new IllegalArgumentException("Unexpected type "+
             operand.getTypeQName().canonicalString()+" (expected a numeric type)");
			} 
		}
		return null;
  }
}
