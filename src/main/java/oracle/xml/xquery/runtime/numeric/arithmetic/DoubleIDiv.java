/*
 * Integer division on doubles. A zero or NaN divisor and a NaN or infinite dividend are reported;
 * otherwise the quotient goes to IntegerCast.fromDouble to become an integer token.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.runtime.typing.IntegerCast;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DoubleIDiv extends ArithmeticIterator {
  public DoubleIDiv(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DoubleToken dt1 = (DoubleToken)t1;
    DoubleToken dt2 = (DoubleToken)t2;
    
    double num1     = dt1.getDoubleValue();
    double num2     = dt2.getDoubleValue();
    
    // The else-if chain reports only the first match, so NaN idiv 0 reports division by zero.
    // Because -0.0 == 0 is true, a -0.0 divisor is caught as well.
    if (num2 == 0) 
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    else if (Double.isNaN(num2))
      reportUserError(XQueryDynamicException.NUM_OVER_OR_UNDERFLOW, String.valueOf(num2));
    else if (Double.isNaN(num1) || Double.isInfinite(num1))
      reportUserError(XQueryDynamicException.NUM_OVER_OR_UNDERFLOW, String.valueOf(num1));
   
    // An infinite divisor is not rejected, so 5.0 / Infinity passes 0.0 on. As another example,
    // 7.0 idiv 2.0 hands 3.5 to IntegerCast.
    return IntegerCast.fromDouble(num1 / num2, m_tokenFactory);
  }
}
