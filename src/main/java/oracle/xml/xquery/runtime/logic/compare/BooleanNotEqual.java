/*
 * Inequality for two boolean tokens: true exactly when the values differ, as in (true, false) or
 * (false, true).
 */
package oracle.xml.xquery.runtime.logic.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BooleanNotEqual extends ComparisonIterator {

  public BooleanNotEqual(Context ctx, Context exprCtx, TokenIterator[] subIters) {
    super(ctx, exprCtx, subIters);
  }

  /**
   * Both tokens must be BooleanTokens, or the casts throw ClassCastException; the collator
   * argument is unused.
   */
  public final boolean compare(Token tok1, Token tok2, XQueryCollator col) 
    throws XQueryException
  {
    return
      ((BooleanToken)tok1).getBooleanValue() != ((BooleanToken)tok2).getBooleanValue();
  }
}
