/*
 * Computes the float remainder, whose sign follows the dividend. Special cases for NaN, zero and
 * infinity come first; the general case works on absolute values and then restores the sign.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implement the floating point modulus arithmetic operator.
 */
public class FloatMod extends ArithmeticIterator {
  public FloatMod(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    FloatToken op1 = (FloatToken)t1;
    FloatToken op2 = (FloatToken)t2;
    
    float num1 = op1.getFloatValue();
    float num2 = op2.getFloatValue();
    float r;

    // This test comes before the next one so that two infinities, or two zeros, yield NaN rather
    // than the dividend. A -0f divisor also matches num2 == 0.
    if (Float.isNaN(num1)           ||
        Float.isNaN(num2)           ||
        num2 == 0                   ||
        Float.isInfinite(num1))
      return m_tokenFactory.createFloat(Double.NaN);

    // an infinite divisor or a zero dividend yields the dividend
    if (Float.isInfinite(num2) || num1 == 0)
      return m_tokenFactory.createFloat(num1);

    r = 1.0f;

    // Only the dividend's sign matters, so 5 mod -3 and 5 mod 3 both give 2, and -5 mod 3 gives
    // -2.
    if (num1 < 0)
      r = -1.0f;

    num1 = Math.abs(num1);
    num2 = Math.abs(num2);

    // the remainder of truncating division; e.g. 7.5 mod 2 gives 1.5.
    return m_tokenFactory.createFloat(r*(num1 % num2));
  }
}
