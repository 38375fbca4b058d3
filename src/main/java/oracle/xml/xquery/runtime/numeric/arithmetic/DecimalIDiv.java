/*
 * Integer-divides two decimals. After a zero divisor is reported, the quotient is truncated toward
 * zero and IntegerCast turns that whole number into an integer token.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import java.math.BigDecimal;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.typing.IntegerCast;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DecimalIDiv extends DecimalArithmetic {
  public DecimalIDiv(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DecimalToken dt1 = (DecimalToken)t1;
    DecimalToken dt2 = (DecimalToken)t2;
    BigDecimal d = dt2.getDecimalValue();
    BigDecimal bi;
    
    // compareTo is used rather than equals, so a zero of any scale, such as 0.00, is caught.
    if (d.compareTo(ZERO) == 0)
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    
    // Scale 0 with ROUND_DOWN drops the fraction toward zero, so 7 idiv 2 gives 3 and -7 idiv 2
    // gives -3, not -4.
    bi = dt1.getDecimalValue().divide(d, 0, BigDecimal.ROUND_DOWN);
    return IntegerCast.fromDecimal(bi, m_tokenFactory);
  }
}
