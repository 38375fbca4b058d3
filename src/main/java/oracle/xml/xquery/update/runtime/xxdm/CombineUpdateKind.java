package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <code>CombineUpdateKind</code> is an iterator that combines a sequence
 * of update kinds into a single update kind. The combination involves a
 * binary operation with the semantics described in the following table:
 * <table>
 * <tr><td></td><th>None</th><th>Created</th><th>Deleted</th><th>Old&Changed</th></tr>
 * <tr><th>None</th><td>None</td><td>Old&Changed</td><td>Old&Changed</td><td>Old&Changed</td></tr>
 * <tr><th>Created</th><td>Old&Changed</td><td>Created</td><td>Old&Changed</td><td>Old&Changed</td></tr>
 * <tr><th>Deleted</th><td>Old&Changed</td><td>Old&Changed</td><td>Deleted</td><td>Old&Changed</td></tr>
 * <tr><th>Old&Changed</th><td>Old&Changed</td><td>Old&Changed</td><td>Old&Changed</td><td>Old&Changed</td></tr>
 * </table>
 */
public class CombineUpdateKind extends FirstOrderIterator {
  private boolean m_done;

  public CombineUpdateKind(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters);
  }

  protected void init() {
    m_done = false;
  }

  /**
   * Reads one update kind from a sub-iterator that yields at most one integer; an empty iterator
   * counts as kind 0.
   */
  protected int getUpdateKind(TokenIterator iter) throws XQueryException {
    if (!iter.hasNext())  return XToken.UpdateKind.NONE;
    return CompilerTools.intValue((IntegerToken)iter.next());
  }

  protected Token fetchNext() throws XQueryException {
    // Produces exactly one integer token per open; the flag makes every later call return null
    // until init resets it.
    if (m_done) return null;
    m_done = true;

    // kind 2 absorbs every other kind, so stop as soon as it is reached
    int result = getUpdateKind(m_subIters[0]);
    // Only the first token of each sub-iterator is read, so extra items in an argument are
    // ignored.
    for (int i = 1; i < m_subIters.length && result != XToken.UpdateKind.MODIFIED; ++i) {
      int k = getUpdateKind(m_subIters[i]);
      result = combine(result, k);
    }

    return m_tokenFactory.createInteger(result);
  }

  /**
   * Equal kinds other than 2 stay as they are; any mismatch or a 2 on either side gives 2. For
   * example, combine(1, 1) is 1, combine(1, 3) is 2 and combine(0, 0) is 0.
   */
  static int combine(int a, int b) {
    return ((a != XToken.UpdateKind.MODIFIED) && (b != XToken.UpdateKind.MODIFIED) && (a == b)) ? a : XToken.UpdateKind.MODIFIED;
  }
}
