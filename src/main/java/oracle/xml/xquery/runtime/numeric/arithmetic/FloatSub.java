/*
 * Implements binary float subtraction: operate takes two float tokens and returns a new float
 * token holding v1 minus v2.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FloatSub extends ArithmeticIterator
{
  public FloatSub(Context ctx, Context parentCtx, TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token v1, Token v2) throws XQueryException
  {
    // Java float rules apply, so a NaN operand yields NaN and an overflowing difference gives
    // Infinity rather than an error.
    return m_tokenFactory.createFloat((((FloatToken) v1).getFloatValue() - ((FloatToken) v2).getFloatValue()));
  }
}
