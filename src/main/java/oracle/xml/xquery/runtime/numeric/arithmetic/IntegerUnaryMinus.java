/*
 * Implements unary integer negation, wrapping the negated BigInteger of the single operand in a
 * new integer token.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.UnaryArithmeticIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IntegerUnaryMinus extends UnaryArithmeticIterator
{
  public IntegerUnaryMinus(Context ctx, Context parentCtx
                           , TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token tmp)throws XQueryException
  {
    // negate flips the sign exactly at any size, so 5 becomes -5 and 0 stays 0.
    return m_tokenFactory.createInteger(((IntegerToken) tmp).getIntegerValue().
      negate());
  }
}
