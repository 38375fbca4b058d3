/*
 * Subtracts the second integer token from the first and returns the exact difference as a new
 * integer token.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerSub extends ArithmeticIterator
{
  public IntegerSub(Context ctx, Context parentCtx, TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token v1, Token v2)throws XQueryException
  {
    // Operand order matters here, v1 minus v2, so 3 and 5 give -2; BigInteger arithmetic cannot
    // overflow.
    return m_tokenFactory.createInteger(((IntegerToken) v1).getIntegerValue().
      subtract(((IntegerToken) v2).getIntegerValue()));
  }
}
