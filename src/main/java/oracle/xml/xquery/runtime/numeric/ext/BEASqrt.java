/*
 * Computes the square root of a numeric operand: each kind is first converted to a double, then
 * Math.sqrt is applied. The result is a double token even for decimal or integer input. An empty
 * argument gives null, and a non-numeric kind raises IllegalArgumentException.
 */
package oracle.xml.xquery.runtime.numeric.ext;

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
 * The BEASqrt function.
 *
 */
public class BEASqrt extends FunctionIterator
{
	public BEASqrt(Context ctx, Context resultCtx, TokenIterator[] subIters)
  {
	  super(ctx, resultCtx, subIters);
  }

	protected void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
      assertArity(1,1);
  }
 
 /**
  * Execute the BEASqrt function. It only accepts one argument.
  *
  */
  protected final Token execute() throws XQueryException
  {
		if (m_subIters[0].hasNext())
		{
			Token operand = (Token)m_subIters[0].next();
			double resultValue = 0;

			switch (operand.getKind()) {
				case Token.Kind.DECIMAL : // decimal
        // Decimals and integers lose any digits beyond double precision here, and a value too
        // large for a double becomes infinity, whose root is infinity.
        resultValue = ((DecimalToken) operand).getDecimalValue().doubleValue();
				break;
					
				case Token.Kind.DOUBLE : // double
				DoubleToken dblOperand = (DoubleToken) operand;
        resultValue = dblOperand.getDoubleValue();
				break;

				case Token.Kind.FLOAT : // float
        FloatToken fltOperand = (FloatToken) operand;
        resultValue = fltOperand.getFloatValue();
				break;
				 
				case Token.Kind.INTEGER : // integer
        IntegerToken intOperand = (IntegerToken) operand;				
        resultValue = intOperand.getIntegerValue().doubleValue();
				break;

				default :
					throw new IllegalArgumentException("Unexpected type "+
             operand.getTypeQName().canonicalString()+" (expected a numeric type)");
			}
			// A negative operand gives NaN rather than an error, and -0.0 gives -0.0.
			resultValue = Math.sqrt(resultValue);
			return m_context.getTokenFactory().createDouble(resultValue);
		}
		return null;
  }
}
