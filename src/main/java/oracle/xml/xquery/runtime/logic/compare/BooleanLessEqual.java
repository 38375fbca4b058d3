/*
 * Less-or-equal for booleans, ordering false below true; it holds for every pair except (true,
 * false).
 */
package oracle.xml.xquery.runtime.logic.compare;

import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BooleanLessEqual extends ComparisonIterator {

  public BooleanLessEqual(Context ctx, Context exprCtx, TokenIterator[] subIters) {
    super(ctx, exprCtx, subIters);
  }

  /**
   * The first clause covers (false, true) and the second covers equal values, so (true, false)
   * fails both and gives false.
   */
  public final boolean compare(Token tok1, Token tok2, XQueryCollator col) {
    return
      (!((BooleanToken)tok1).getBooleanValue() && ((BooleanToken)tok2).getBooleanValue()) ||
      (((BooleanToken)tok1).getBooleanValue() == ((BooleanToken)tok2).getBooleanValue());
  }
}
