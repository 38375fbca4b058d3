/*
 * Multiplies two decimal operands, which the inherited execute has already promoted from integer,
 * and returns a new decimal token.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DecimalMul extends DecimalArithmetic {
  public DecimalMul(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }
  
  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DecimalToken dt1 = (DecimalToken)t1;
    DecimalToken dt2 = (DecimalToken)t2;
    // BigDecimal multiplication is exact with no rounding, and the result's scale is the sum of
    // the two scales, so 1.5 * 2.25 gives 3.375.
    return  m_tokenFactory.createDecimal(dt1.getDecimalValue().multiply(dt2.getDecimalValue()));
  }
}
