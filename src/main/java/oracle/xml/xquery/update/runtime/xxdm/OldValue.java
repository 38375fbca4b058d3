package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Yields the old value of an XXDM node by passing CREATED as the filter kind, so created parts are
 * dropped.
 */
public class OldValue extends CurrentOrOldValue {
  public OldValue(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters, XToken.UpdateKind.CREATED);
  }
}
