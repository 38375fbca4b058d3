/*
 * Integer division on floats. A zero or NaN divisor and a NaN or infinite dividend are reported;
 * otherwise the float quotient goes to IntegerCast.fromFloat to become an integer token.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.runtime.typing.IntegerCast;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FloatIDiv extends ArithmeticIterator {
  public FloatIDiv(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    FloatToken dt1 = (FloatToken)t1;
    FloatToken dt2 = (FloatToken)t2;
    
    float num1     = dt1.getFloatValue();
    float num2     = dt2.getFloatValue();
    
    // The checks run in order and only the first match is reported, so NaN idiv 0 reports division
    // by zero. A -0f divisor also equals 0.
    if (num2 == 0)
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    else if (Float.isNaN(num2))
      reportUserError(XQueryDynamicException.NUM_OVER_OR_UNDERFLOW, String.valueOf(num2));
    else if (Float.isNaN(num1) || Float.isInfinite(num1))
      reportUserError(XQueryDynamicException.NUM_OVER_OR_UNDERFLOW, String.valueOf(num1));
        
    // The quotient is computed in float, so large values lose digits before conversion. For
    // example, 16777217 is stored as 16777216, so 16777217 idiv 1 hands 16777216 to IntegerCast.
    // An infinite divisor gives a zero quotient.
    return IntegerCast.fromFloat(num1 / num2, m_tokenFactory);
  }
}
