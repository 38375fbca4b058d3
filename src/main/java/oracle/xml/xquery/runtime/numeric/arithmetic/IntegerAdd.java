/*
 * Adds two integer tokens: operate unwraps both BigInteger values, sums them and wraps the sum in
 * a new integer token from the token factory.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerAdd extends ArithmeticIterator
{
  public IntegerAdd(Context ctx, Context parentCtx, TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token v1, Token v2) throws XQueryException
  {
    BigInteger result;
    // BigInteger addition never overflows, so adding two very large values gives the exact sum.
    result = ((IntegerToken) v1).getIntegerValue().add((((IntegerToken) v2).getIntegerValue()));
    return m_tokenFactory.createInteger(result);
  }
}
