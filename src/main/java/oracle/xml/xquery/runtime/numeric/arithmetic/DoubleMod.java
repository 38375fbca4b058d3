/*
 * Computes the double remainder, whose sign follows the dividend. NaN, zero and infinity are
 * handled before the general path, which works on absolute values.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DoubleMod extends ArithmeticIterator {
  public DoubleMod(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DoubleToken op1 = (DoubleToken)t1;
    DoubleToken op2 = (DoubleToken)t2;

    double num1 = op1.getDoubleValue();
    double num2 = op2.getDoubleValue();
    double r;

    // This test must precede the next one: when both operands are infinite, or both are zero, it
    // yields NaN rather than the dividend. A -0.0 divisor also matches num2 == 0.
    if (Double.isNaN(num1)           ||
        Double.isNaN(num2)           ||
        num2 == 0                    ||
        Double.isInfinite(num1))
      return m_tokenFactory.createDouble(Double.NaN);

    // an infinite divisor or a zero dividend yields the dividend
    if (Double.isInfinite(num2) || num1 == 0)
      return m_tokenFactory.createDouble(num1);

    r = 1.0;

    // Only the dividend's sign is kept, so 5 mod -3 and 5 mod 3 both give 2, and -5 mod 3 gives
    // -2.
    if (num1 < 0)
      r = -1.0;

    num1 = Math.abs(num1);
    num2 = Math.abs(num2);

    // e.g. -7.5 mod 2: the remainder of truncating division, 1.5, times -1 gives -1.5.
    return m_tokenFactory.createDouble(r*(num1 % num2));
  }
}
