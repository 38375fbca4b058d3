/*
 * Swaps created and deleted marks in XXDM tokens so an update can be viewed in reverse. Each input
 * token is handled on its own: non-XXDM tokens and tokens of kind NONE pass through as they are,
 * and any other XToken is rebuilt by the XTokenFactory with the inverted kind. Rebuilding recurses
 * into an element's attributes, children, typed value and nilled flag, and into an attribute's
 * typed value, so nested marks are inverted too.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.update.xxdm.XTokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class InvertChange extends FirstOrderIterator {
  public InvertChange(Context dctx, Context sctx, TokenIterator[] iters) {
    super(dctx, sctx, iters);
  }

  protected Token fetchNext() throws XQueryException {
    // One output per input token; a null from the input ends the sequence through invert's null
    // check.
    return invert(m_subIters[0].next());
  }

  private Token invert(Token tok) throws XQueryException {
    if (tok == null) return null;
    if (tok.getKind() != Token.Kind.X_TOKEN) return tok;
    XToken xtok = (XToken)tok;
    int updateKind = xtok.getUpdateKind();
    // A NONE token is returned without rebuilding, so nothing beneath it is inverted either.
    if (updateKind == XToken.UpdateKind.NONE) return xtok;
    // The cast requires this iterator's token factory to be an XTokenFactory.
    XTokenFactory tokenFactory = (XTokenFactory)m_tokenFactory;
    updateKind = invertKind(updateKind);
    switch (xtok.getXKind()) {
    case XToken.XKind.X_ELEMENT:
      XElementToken etok = (XElementToken)xtok;
      return tokenFactory.createXElement(etok.getQName(), etok.getTypeProfile(), invert(etok.getAttributes()), invert(etok.getChildren()), invert(etok.getTypedValue()), updateKind, (XAtomicToken)invert(etok.getNilled()));
    case XToken.XKind.X_ATTRIBUTE:
      XAttributeToken atok = (XAttributeToken)xtok;
      return tokenFactory.createXAttribute(atok.getQName(), atok.getTypeProfile(), invert(atok.getTypedValue()), updateKind);
    case XToken.XKind.X_ATOMIC:
      XAtomicToken atmtok = (XAtomicToken)xtok;
      // The atomic value object is reused; only its update kind changes.
      return tokenFactory.createXAtomic(atmtok.getValue(), updateKind);
    default:
      throw new IllegalStateException("Unknown XKind: " + xtok.getXKind());
    }
  }

  /**
   * Opens and closes the given iterator and collects each inverted token in input order in a new
   * buffer.
   */
  private TokenBuffer invert(TokenIterator iter) throws XQueryException {
    iter.open();
    TokenBuffer buff = new TokenBuffer();
    while (iter.hasNext()) {
      buff.add(invert(iter.next()));
    }
    iter.close();
    return buff;
  }

  // Kinds 1 and 3 swap; kinds 0 and 2 stay as they are
  private static int invertKind(int orig) {
    switch (orig) {
    case XToken.UpdateKind.NONE:
    case XToken.UpdateKind.MODIFIED:
      return orig;
    case XToken.UpdateKind.DELETED:
      return XToken.UpdateKind.CREATED;
    case XToken.UpdateKind.CREATED:
      return XToken.UpdateKind.DELETED;
    // Any kind outside the four known constants is an error.
    default:
      throw new IllegalStateException("Unknown UpdateKind: " + orig);
    }
  }

}
