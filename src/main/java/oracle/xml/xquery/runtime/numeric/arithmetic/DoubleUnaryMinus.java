/*
 * Negates a double operand. The class extends UnaryArithmeticIterator directly, and operate casts
 * to DoubleToken, so the operand must already be a double.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.UnaryArithmeticIterator;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DoubleUnaryMinus extends UnaryArithmeticIterator {
  public DoubleUnaryMinus(Context staticContext, Context dynamicContext, TokenIterator[] subIter) {
    super(staticContext, dynamicContext, subIter);
  }
  
  @Override
  public final Token operate(Token t) throws XQueryException {
    DoubleToken dt = (DoubleToken)t;
    // Negation only flips the sign, so 0.0 becomes -0.0, Infinity becomes -Infinity and NaN stays
    // NaN.
    return m_tokenFactory.createDouble(-(dt.getDoubleValue()));
  }
}
