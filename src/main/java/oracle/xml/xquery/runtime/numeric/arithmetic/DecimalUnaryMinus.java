/*
 * Negates a decimal operand, which the inherited execute has already promoted from integer if
 * needed.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DecimalUnaryMinus extends DecimalUnaryArithmetic {
  public DecimalUnaryMinus(Context staticContext, Context dynamicContext, TokenIterator[] subIter) {
    super(staticContext, dynamicContext, subIter);
  }
  
  @Override
  public final Token operate(Token t) throws XQueryException {
    DecimalToken dt = (DecimalToken)t;
    // negate keeps the scale, so 2.50 becomes -2.50. BigDecimal has no negative zero, so 0 stays
    // 0.
    return m_tokenFactory.createDecimal(dt.getDecimalValue().negate());
  }
}
