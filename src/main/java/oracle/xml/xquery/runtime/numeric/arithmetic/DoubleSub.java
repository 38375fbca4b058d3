/*
 * Subtracts the second double operand from the first with plain IEEE arithmetic.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DoubleSub extends ArithmeticIterator {
  public DoubleSub(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DoubleToken dt1 = (DoubleToken)t1;
    DoubleToken dt2 = (DoubleToken)t2;
    // No error is raised: Infinity - Infinity gives NaN, and any NaN operand gives NaN. The casts
    // require both tokens to already be DoubleToken.
    return m_tokenFactory.createDouble(dt1.getDoubleValue() - dt2.getDoubleValue());
  }
}
