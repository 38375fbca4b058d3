/*
 * Multiplies two integer tokens and returns the exact product as a new integer token from the
 * token factory.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerMul extends ArithmeticIterator
{
  public IntegerMul(Context ctx, Context parentCtx, TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token v1, Token v2) throws XQueryException
  {
    // BigInteger multiplication grows as needed, so large products never overflow or wrap; both
    // operands must be IntegerTokens.
    return m_tokenFactory.createInteger(((IntegerToken) v1).getIntegerValue().
      multiply(((IntegerToken) v2).getIntegerValue()));
  }
}
