/*
 * Computes the decimal remainder, whose sign follows the dividend. It works on absolute values and
 * restores the sign at the end.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import java.math.BigDecimal;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DecimalMod extends DecimalArithmetic {
  public DecimalMod(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext,subIters);
  }

  @Override
  public final Token operate(Token t1, Token t2) throws XQueryException {
    DecimalToken dt1 = (DecimalToken)t1;
    DecimalToken dt2 = (DecimalToken)t2;
    BigDecimal num1  = dt1.getDecimalValue();
    BigDecimal num2  = dt2.getDecimalValue();

    // A zero divisor of any scale is reported as division by zero.
    if (num2.compareTo(ZERO) == 0)
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    
    // A zero dividend is returned as given and keeps its scale.
    if (num1.signum() == 0)
      return m_tokenFactory.createDecimal(num1);
    
    boolean negative = false;
    if (num1.signum() < 0)
      negative = true;
    
    // The divisor's sign is dropped, so 7 mod -3 and 7 mod 3 both give 1.
    num1 = num1.abs();
    num2 = num2.abs();
    // On non-negative values, floor equals truncation. For -7 mod 3, 7 divided by 3 floors to 2
    // and 7 - 6 = 1; the negation below then gives -1.
    num1 = num1.subtract(num2.multiply(num1.divide(num2, 0, BigDecimal.ROUND_FLOOR)));
    
    if (negative)
      num1 = num1.negate();
    
    return m_tokenFactory.createDecimal(num1);
  }
}
