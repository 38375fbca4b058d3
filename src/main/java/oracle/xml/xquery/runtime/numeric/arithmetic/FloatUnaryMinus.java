/*
 * Implements unary float negation: operate reads the float value of its single operand and returns
 * a new float token holding its negation.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.UnaryArithmeticIterator;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FloatUnaryMinus extends UnaryArithmeticIterator
{
  public FloatUnaryMinus(Context ctx, Context parentCtx
                        , TokenIterator [] subIters)
   {
    super(ctx, parentCtx, subIters);
  }

  public final Token operate(Token tmp) throws XQueryException
  {
    // Negating 0.0f gives -0.0f and NaN stays NaN; a token that is not a FloatToken fails the
    // cast.
    return m_tokenFactory.createFloat(-(((FloatToken) tmp).getFloatValue()));
  }
}
