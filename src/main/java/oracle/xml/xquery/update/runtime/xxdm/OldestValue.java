/*
 * Sorts the materialized XXDM tokens of a validated node into unmodified, created and deleted
 * lists and lets pickList choose which list supplies the values. This class prefers unmodified,
 * then deleted, then created, while NewestValue overrides only pickList. nextToken then unwraps
 * each XAtomicToken read from m_current into its plain atomic value.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class OldestValue extends UpdatedValue {
  public OldestValue(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters, -1);
  }

  protected TokenIterator getIterator(TokenIterator validatedNodeIter) throws XQueryException {
    TokenBuffer newTokens = new TokenBuffer();
    TokenBuffer deletedTokens = new TokenBuffer();
    TokenBuffer unmodifiedTokens = new TokenBuffer();

    validatedNodeIter.open();
    while (validatedNodeIter.hasNext()) {
      XToken t = (XToken)validatedNodeIter.next();
      // Tokens of kind MODIFIED match no case and land in none of the three lists.
      switch (t.getUpdateKind()) {
      case XToken.UpdateKind.NONE:
        unmodifiedTokens.add(t.materialize());
        break;
      case XToken.UpdateKind.CREATED:
        newTokens.add(t.materialize());
        break;
      case XToken.UpdateKind.DELETED:
        deletedTokens.add(t.materialize());
        break;
      }
    }
    validatedNodeIter.close();

    return pickList(newTokens, deletedTokens, unmodifiedTokens);
  }

  /**
   * E.g. with no unmodified tokens and two deleted ones, the deleted list wins even if created
   * tokens exist; if all three are empty, an empty iterator is returned.
   */
  protected TokenIterator pickList(TokenBuffer created, TokenBuffer deleted, TokenBuffer unchanged) {
    if (unchanged.size() > 0) {
      return unchanged.iterator();
    }
    if (deleted.size() > 0) {
      return deleted.iterator();
    }
    return created.iterator();
  }

  protected AtomicToken nextToken() throws XQueryException {
    // Each item of the chosen list must be an XAtomicToken; null marks the end.
    XAtomicToken next = (XAtomicToken)m_current.next();
    if (next == null) {
      return null;
    }
    return next.getValue();
  }
}
