/*
 * Subclass of PromoteToXXDM that passes NONE as the update kind to its constructor.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class PromoteToNone extends PromoteToXXDM {
  public PromoteToNone(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters, XToken.UpdateKind.NONE);
  }
}
