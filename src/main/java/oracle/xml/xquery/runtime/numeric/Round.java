/*
 * Implements XQuery round for any numeric argument by routing each numeric type to its own
 * rounding helper. For floats, ties go toward positive infinity and a negative input that rounds
 * to zero gives negative zero; integers keep their value through the inherited handler.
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

public final class Round extends GenericNumericFunction {
  public Round(Context ctx, Context staticContext, TokenIterator[] subIters) {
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
  
  protected Token exec(DoubleToken in) {
    return DoubleRound.round(m_context, in.getDoubleValue());
  }
  
  protected Token exec(FloatToken in) {
    return FloatRound.round(m_context, in.getFloatValue());
  }
  
  protected Token exec(DecimalToken in) {
    return DecimalRound.round(m_context, in.getDecimalValue());
  }
}
