/*
 * Divides one decimal by another. A zero divisor is reported as division by zero; otherwise the
 * quotient is rounded to a fixed number of fractional digits.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DecimalDiv extends DecimalArithmetic {
  public DecimalDiv(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DecimalToken dt1 = (DecimalToken)t1;
    DecimalToken dt2 = (DecimalToken)t2;
    BigDecimal d = dt2.getDecimalValue();
    BigDecimal bi;
    
    // compareTo ignores scale, so 0, 0.0 and 0.000 all count as zero here, which equals would not
    // do.
    if (d.compareTo(ZERO) == 0)
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    
    // The quotient keeps 18 digits after the point, rounded with the XQRL.DECIMAL_ROUNDING mode,
    // so 1 div 4 gives 0.250000000000000000.
    bi = dt1.getDecimalValue().divide(d, 18, XQRL.DECIMAL_ROUNDING);
    return m_tokenFactory.createDecimal(bi);
  }
}
