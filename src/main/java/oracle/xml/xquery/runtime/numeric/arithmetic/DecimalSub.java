/*
 * Subtracts the second decimal operand from the first; the inherited execute has already promoted
 * both from integer.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DecimalSub extends DecimalArithmetic {
  public DecimalSub(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DecimalToken dt1 = (DecimalToken)t1;
    DecimalToken dt2 = (DecimalToken)t2;
    // The difference is exact and takes the larger scale, so 1.5 - 2.25 gives -0.75 and 2.0 - 1
    // gives 1.0.
    return m_tokenFactory.createDecimal(dt1.getDecimalValue().subtract(dt2.getDecimalValue()));
  }
}
