/*
 * Performs integer division of two integer tokens and returns a whole-number integer token; a zero
 * divisor is reported as DIV_BY_ZERO first.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerIDiv extends ArithmeticIterator
{
  public IntegerIDiv(Context ctx, Context parentCtx, TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token v1, Token v2) throws XQueryException
  {
    BigInteger res;
    BigInteger v2Integer = ((IntegerToken) v2).getIntegerValue();
    // The divisor is checked before dividing because BigInteger.divide throws ArithmeticException
    // on zero.
    if (v2Integer.equals(BigInteger.ZERO))
    {
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    }
    // BigInteger.divide truncates toward zero, so 7 idiv 2 gives 3 and -7 idiv 2 gives -3.
    res = ((IntegerToken) v1).getIntegerValue().divide(v2Integer);
    return m_tokenFactory.createInteger(res);
  }
}
