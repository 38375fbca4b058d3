/*
 * Passes DELETED as the update kind to the PromoteToXXDM constructor, which does all the promotion
 * work.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Promotes the input sequence to a "deleted" sequence.
 */
public class PromoteToDeleted extends PromoteToXXDM {
  public PromoteToDeleted(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters, XToken.UpdateKind.DELETED);
  }
}
