/*
 * Implements XQuery floor for any numeric argument. The base class picks the handler by the
 * argument's type, and each handler delegates to the floor helper for that type; integers pass
 * through the inherited handler unchanged.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Floor extends GenericNumericFunction {
  public Floor(Context ctx, Context staticContext, TokenIterator[] subIters) {
    super(ctx, staticContext, subIters);
  }
  
  /**
   * The check for exactly one argument runs only when debug runtime checks are on.
   */
  protected void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
      assertArity(1, 1);
  }
  
  protected Token exec(DoubleToken in) {
    return DoubleFloor.floor(m_context, in.getDoubleValue());
  }
  
  protected Token exec(FloatToken in) {
    return FloatFloor.floor(m_context, in.getFloatValue());
  }
  
  protected Token exec(DecimalToken in) {
    return DecimalFloor.floor(m_context, in.getDecimalValue());
  }
}
