/*
 * Reduces the update kinds of all XToken items read from the single input to one integer, folding
 * them pairwise with CombineUpdateKind.combine; m_done makes fetchNext emit at most one item until
 * init clears it.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <code>ComputeUpdateKind</code> is an iterator that calculates the
 * update kind of an XXDM item.
 */
public class ComputeUpdateKind extends FirstOrderIterator {
  private boolean m_done;

  public ComputeUpdateKind(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters);
  }

  protected void init() {
    m_done = false;
  }

  protected Token fetchNext() throws XQueryException {
    if (m_done)  return null;
    m_done = true;

    Token tok = m_subIters[0].next();
    // An empty input yields no item at all, whereas CombineUpdateKind treats a missing kind as
    // NONE.
    if (tok == null)  return null;
    int result = ((XToken)tok).getUpdateKind();
    XToken next;
    // Reading stops once MODIFIED is reached because combine then always returns MODIFIED; e.g.
    // CREATED followed by DELETED gives MODIFIED and the remaining tokens are never read.
    while (result != XToken.UpdateKind.MODIFIED && (next = (XToken)m_subIters[0].next()) != null) {
      int k = next.getUpdateKind();
      result = CombineUpdateKind.combine(k, result);
    }

    return m_tokenFactory.createInteger(result);
  }
}
