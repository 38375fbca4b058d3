/*
 * Multiplies two float operands in single precision; this class makes no checks and does no
 * promotion.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FloatMul extends ArithmeticIterator {
  public FloatMul(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    FloatToken dt1 = (FloatToken)t1;
    FloatToken dt2 = (FloatToken)t2;
    // The product is rounded to float precision. Overflow gives Infinity, infinity times zero
    // gives NaN, and both arguments must already be FloatToken for the casts to succeed.
    return m_tokenFactory.createFloat(dt1.getFloatValue() * dt2.getFloatValue());
  }
}
