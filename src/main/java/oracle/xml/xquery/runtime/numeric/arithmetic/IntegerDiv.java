/*
 * Divides two integer tokens into a decimal token, because the quotient can have a fraction; a
 * zero divisor is reported as DIV_BY_ZERO.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerDiv extends ArithmeticIterator
{
  public IntegerDiv(Context ctx, Context parentCtx, TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token v1, Token v2) throws XQueryException
  {
    BigDecimal res, v2Decimal, v1Decimal;
    BigInteger v2Integer = ((IntegerToken) v2).getIntegerValue();
    // The divisor is tested before any BigDecimal is built, so a zero divisor is reported through
    // reportUserError.
    if (v2Integer.equals(BigInteger.ZERO))
    {
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    }
    v1Decimal = new BigDecimal(((IntegerToken) v1).getIntegerValue());
    v2Decimal = new BigDecimal(v2Integer);
    // The quotient is fixed at 18 fractional digits rounded half up, so 2 div 3 gives
    // 0.666666666666666667 and 4 div 2 gives 2.000000000000000000.
    res = v1Decimal.divide(v2Decimal, 18, BigDecimal.ROUND_HALF_UP);
    return m_tokenFactory.createDecimal(res);
  }
}
