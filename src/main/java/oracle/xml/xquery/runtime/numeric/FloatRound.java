/*
 * Rounds an xs:float to the nearest whole number, with ties going toward positive infinity, and
 * returns a new float token. Round calls the static helpers for float arguments.
 */
package oracle.xml.xquery.runtime.numeric;

import java.math.BigDecimal;
import java.math.RoundingMode;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Odd behavior for round(-0.5f) --> -0.0f
 */
public final class FloatRound extends NumericFunction {
  public FloatRound(Context ctx, Context staticContext, TokenIterator[] subIters) {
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
    return round(m_context, ((FloatToken)in).getFloatValue());
  }
  
  protected XQueryType getRequiredType() {
    return XQueryType.FLOAT;
  }
  
  public static final FloatToken round(Context ctx, float value) {
     return ctx.getTokenFactory().createFloat(round(value));
  }
  
  public static final float round(float value) {

    if(Float.isInfinite(value) || Float.isNaN(value)) {
        return value;
    }
    
    boolean isNegative = isNegative(value);
    // The rounding mode depends on the sign so that ties move toward positive infinity: 2.5f uses
    // HALF_UP to give 3, while -2.5f uses HALF_DOWN to give -2. BigDecimal.valueOf takes a double,
    // so the float is widened first.
    BigDecimal decimalValue = BigDecimal.valueOf(value).setScale(0, isNegative?RoundingMode.HALF_DOWN:RoundingMode.HALF_UP);

    float result = decimalValue.floatValue();

    // A negative input that rounds to zero, such as -0.3f or -0.5f, yields -0.0f so the sign
    // survives.
    return (result == 0.0f && isNegative)?-0.0f:result;
  }

  private static boolean isNegative(float value) {
      return value < 0.0f || Float.floatToIntBits(value) == MINUS_ZERO_BITS;
  }

  /**
   * Bit pattern of -0.0f. isNegative compares against it because -0.0f < 0.0f is false.
   */
  private final static int MINUS_ZERO_BITS = Float.floatToIntBits(-0.0f);
}
