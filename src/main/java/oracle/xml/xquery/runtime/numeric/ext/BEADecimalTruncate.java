package oracle.xml.xquery.runtime.numeric.ext;

import java.math.BigDecimal;

import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BEADecimalTruncate extends BEADecimalChangePrecision
{
	public BEADecimalTruncate(Context ctx, Context resultCtx,
         TokenIterator[] subIters)
  {
	  super(ctx, resultCtx, subIters);
  }

	public final DecimalToken apply(DecimalToken arg, long precision)
  {
    return m_tokenFactory.createDecimal(apply(arg.getDecimalValue(), precision));
  }

	public static final BigDecimal apply(BigDecimal dec, long precision)
  {
	  // ROUND_DOWN cuts toward zero, so -1.79 at precision 1 gives -1.7, not -1.8. A precision at or
	  // above the scale (an int) cuts nothing.
	  return precision >= dec.scale() ? dec : dec.setScale((int) precision, BigDecimal.ROUND_DOWN);
  }
}
