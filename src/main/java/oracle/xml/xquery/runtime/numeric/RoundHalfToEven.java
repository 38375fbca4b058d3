/*
 * Implements round-half-to-even for every numeric type, with an optional second argument giving
 * the precision. Each type's handler delegates to its own helper, and integers go through the
 * decimal helper.
 */
package oracle.xml.xquery.runtime.numeric;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class RoundHalfToEven extends GenericNumericFunction {
  public RoundHalfToEven(Context ctx, Context staticContext, TokenIterator[] subIters) {
    super(ctx, staticContext, subIters);
  }
  /**
   * Validate the number of sub-iterators.
   */
  protected void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
      assertArity(1, 2);
  }
  
  protected Token exec(DoubleToken in) throws XQueryException {
    return DoubleRoundHalfToEven.round(m_context, in.getDoubleValue(), getPrecision(m_subIters));
  }
  
  protected Token exec(FloatToken in) throws XQueryException {
    return FloatRoundHalfToEven.round(m_context, in.getFloatValue(), getPrecision(m_subIters));
  }
  
  protected Token exec(DecimalToken in) throws XQueryException {
    return DecimalRoundHalfToEven.round(m_context, in.getDecimalValue(), getPrecision(m_subIters));
  }
  
  /**
   * The integer is rounded as a decimal at the requested precision, and toBigInteger drops any
   * fraction, so the result stays an xs:integer.
   */
  protected Token exec(IntegerToken in) throws XQueryException {
    return m_context.getTokenFactory().createInteger(DecimalRoundHalfToEven.round(
        new BigDecimal(in.getIntegerValue()), getPrecision(m_subIters)).toBigInteger());
  }
  
  /**
   * Static so FloatRoundHalfToEven can share it. The precision token is read with peekNext rather
   * than next; with one argument, the default of 0 rounds to whole numbers.
   */
  protected static long getPrecision(TokenIterator[] subIters) throws XQueryException {
    if (subIters.length==1)
      return DEFAULT_PRECISION;
    return ((IntegerToken)subIters[1].peekNext()).longValueExact();
  }
  
  private static final int DEFAULT_PRECISION = 0;
}
