/*
 * Divides two double operands with IEEE semantics and raises no error of its own.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DoubleDiv extends ArithmeticIterator {
  public DoubleDiv(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DoubleToken dt1 = (DoubleToken)t1;
    DoubleToken dt2 = (DoubleToken)t2;
    // A zero divisor is not checked, so 1.0 / 0.0 gives Infinity, -1.0 / 0.0 gives -Infinity and
    // 0.0 / 0.0 gives NaN. Each comes back as an ordinary double token.
    return m_tokenFactory.createDouble(dt1.getDoubleValue() / dt2.getDoubleValue());
  }
}
