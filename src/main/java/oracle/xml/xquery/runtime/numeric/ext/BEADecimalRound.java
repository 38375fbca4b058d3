/*
 * Rounds a decimal to a given number of fraction digits, with halves going toward positive
 * infinity. The static BigDecimal form does the arithmetic and the instance form wraps its result
 * in a token.
 */
package oracle.xml.xquery.runtime.numeric.ext;

import java.math.BigDecimal;

import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BEADecimalRound extends BEADecimalChangePrecision
{
  public BEADecimalRound(Context ctx, Context resultCtx,
           TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

  public final DecimalToken apply(DecimalToken arg, long precision)
  {
    return m_tokenFactory.createDecimal(apply(arg.getDecimalValue(),precision));
  }

  public static final BigDecimal apply(BigDecimal dec,long precision)
  {
    int prec = (int) precision;
    // m5 is half a unit in the last kept place: for prec 2 it is 0.005, so 2.345 becomes 2.350 and
    // floors to 2.35, and -2.345 becomes -2.340 and floors to -2.34.
    BigDecimal m5 = BigDecimal.valueOf(5, prec+1);
    //adding half a unit and flooring rounds halves towards positive infinity
    BigDecimal rd = dec.add(m5);
    BigDecimal ret = rd.setScale(prec, BigDecimal.ROUND_FLOOR);
    return ret;
  }
}
