/*
 * Computes XQuery floor for xs:float. exec unwraps the float from the single argument token, and
 * the static helpers round it down and wrap the result in a new float token from the context's
 * token factory, so Floor can reuse them.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class FloatFloor extends NumericFunction {
  public FloatFloor(Context ctx, Context staticContext, TokenIterator[] subIters) {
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
  
  protected Token exec(Token in) {
    return floor(m_context, ((FloatToken)in).getFloatValue());
  }
  
  protected XQueryType getRequiredType() {
    return XQueryType.FLOAT;
  }
  
  
  public static final FloatToken floor(Context ctx, float value) {
    return ctx.getTokenFactory().createFloat(floor(value));
  }
  
  /**
   * Widens to double for Math.floor and narrows back, which is exact. For example -1.5f gives
   * -2.0f, while NaN, infinities and zeros come back unchanged.
   */
  public static final float floor(float value) {
    return (float)Math.floor(value);
  }
}
