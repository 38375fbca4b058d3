package oracle.xml.xquery.runtime.numeric;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class FloatRoundHalfToEven extends NumericFunction {
  public FloatRoundHalfToEven(Context ctx, Context staticContext, TokenIterator[] subIters) {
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
  
  protected Token exec(Token in) throws XQueryException {
    return round(m_context, ((FloatToken)in).getFloatValue(), RoundHalfToEven.getPrecision(m_subIters));
  }
  
  protected XQueryType getRequiredType() {
    return XQueryType.FLOAT;
  }
  
  public static final FloatToken round(Context ctx, float value) throws XQueryException {
    return round(ctx, value, 0);
  }
  
  public static final FloatToken round(Context ctx, float value, long precision) throws XQueryException {
    return ctx.getTokenFactory().createFloat(round(value, precision));
  }
  
  public static final float round(float value) throws XQueryException {
    return round(value, 0);
  }
  
  /**
   * Rounds with ties to even at 10^-precision, the float taken as an unbounded decimal (its own
   * string form). For example 2.5f at precision 0 gives 2.0f, and 0.125f at precision 2 gives
   * 0.12f. Negative precision rounds to tens, hundreds and so on. NaN, infinities and zeros stay
   * as they are, and a zero result keeps the sign of the value.
   */
  public static final float round(float value, long precision) throws XQueryException {
    if (Float.isNaN(value) || Float.isInfinite(value) || value == 0)
      return value;
    float result = DecimalRoundHalfToEven.round(new BigDecimal(Float.toString(value)), precision)
        .floatValue();
    return result == 0 && value < 0 ? -0f : result;
  }
  
}
