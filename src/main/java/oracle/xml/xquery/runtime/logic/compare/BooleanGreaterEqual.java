/*
 * Greater-or-equal for booleans, ordering false below true; it holds for every pair except (false,
 * true).
 */
package oracle.xml.xquery.runtime.logic.compare;

import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BooleanGreaterEqual extends ComparisonIterator {

  public BooleanGreaterEqual(Context ctx, Context exprCtx,
          TokenIterator[] subIters) {
    super(ctx, exprCtx, subIters);
  }

  public final boolean compare(Token tok1, Token tok2, XQueryCollator col) {
    // The first clause covers (true, false) and the second covers equal values, so (false, true)
    // fails both and gives false.
    return
      (((BooleanToken)tok1).getBooleanValue() && !((BooleanToken)tok2).getBooleanValue()) ||
      (((BooleanToken)tok1).getBooleanValue() == ((BooleanToken)tok2).getBooleanValue());
  }
}
