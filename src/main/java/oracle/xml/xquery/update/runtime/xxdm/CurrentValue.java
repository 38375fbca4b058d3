package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Yields the current value of an XXDM node by passing DELETED as the filter kind, so deleted parts
 * are dropped.
 */
public class CurrentValue extends CurrentOrOldValue {
  public CurrentValue(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters, XToken.UpdateKind.DELETED);
  }
}
