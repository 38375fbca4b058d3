package oracle.xml.xquery.runtime.numeric;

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
    return XQueryType.DOUBLE;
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
   * Scales by 10^precision, rounds to an integer with ties to even, then scales back. For example
   * 2.5f at precision 0 gives 2.0f, and 0.125f at precision 2 gives 12.5, then 12, then 0.12f.
   * Negative precision rounds to tens, hundreds and so on.
   */
  public static final float round(float value, long precision) throws XQueryException {
    double p = Math.pow(10.,precision);
    // The float widens to double before scaling, so the product keeps the float's binary error; a
    // decimal that looks like a tie may land slightly above or below 0.5.
    double scaled = value * p;
    
    double floor = DoubleFloor.floor(scaled);
    double diff  = scaled - floor;
    double result;
        
    if (diff > 0.5d ) {
      result = floor+1.;
    } else if(diff < 0.5d) {
      result = floor;
    } else {
      // On an exact tie an even floor is kept; otherwise the next integer up is taken, e.g. 3.5
      // gives 4.
      if(Math.IEEEremainder(floor, 2.0d) == 0.0d) {
        result = floor;
      } else {
        result = floor+1;
      }
    }
    return (float) (result/p);    
  }
  
}
