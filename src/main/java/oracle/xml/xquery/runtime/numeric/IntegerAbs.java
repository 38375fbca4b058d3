/*
 * Computes the absolute value of an xs:integer argument and returns a new integer token. The
 * static abs helper can also be called by code holding only a BigInteger.
 */
package oracle.xml.xquery.runtime.numeric;

import java.math.BigInteger;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class IntegerAbs extends NumericFunction {
  public IntegerAbs(Context ctx, Context staticContext, TokenIterator[] subIters) {
    super(ctx, staticContext, subIters);
  }
  /**
   * Validate the number of sub-iterators.
   */
  protected void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
      assertArity(1, 1);
  }
  
  protected Token exec(Token in) throws XQueryException {
    // The cast relies on getRequiredType returning INTEGER, which NumericFunction checks only
    // under debug runtime checks.
    return abs(m_context, ((IntegerToken)in).getIntegerValue());
  }
  
  protected XQueryType getRequiredType() {
    return XQueryType.INTEGER;
  }
  
  public static final IntegerToken abs(Context ctx, BigInteger value) throws XQueryException {
    // BigInteger.abs has no overflow, so -5 gives 5 at any size.
    return ctx.getTokenFactory().createInteger(value.abs());
  }
}
