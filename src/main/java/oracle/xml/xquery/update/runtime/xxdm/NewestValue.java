/*
 * Variant of OldestValue whose pickList prefers the newest values: created ones first, then
 * unmodified, and deleted only when neither of the others has any.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class NewestValue extends OldestValue {
  public NewestValue(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters);
  }

  protected TokenIterator pickList(TokenBuffer created, TokenBuffer deleted, TokenBuffer unchanged) {
    if (created.size() > 0) {
      return created.iterator();
    }
    if (unchanged.size() > 0) {
      return unchanged.iterator();
    }
    return deleted.iterator();
  }
}
