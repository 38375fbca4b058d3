/*
 * Computes the remainder of two integer tokens as a new integer token and reports DIV_BY_ZERO when
 * the divisor is zero.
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

public class IntegerMod extends ArithmeticIterator
{
  public IntegerMod(Context ctx, Context parentCtx, TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token v1, Token v2) throws XQueryException
  {
    BigInteger v2Integer = ((IntegerToken) v2).getIntegerValue();
    // Checked first because BigInteger.remainder throws ArithmeticException on a zero divisor.
    if (v2Integer.equals(BigInteger.ZERO))
    {
      reportUserError(XQueryDynamicException.DIV_BY_ZERO);
    }
    // remainder keeps the sign of the dividend, so -7 mod 2 gives -1 and 7 mod -2 gives 1.
    return m_tokenFactory.createInteger(((IntegerToken) v1).getIntegerValue().
      remainder(v2Integer));
  }
}
