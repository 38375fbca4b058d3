package oracle.xml.xquery.runtime.sequences;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the items of the first sequence whose node identifier does not
 * occur among the nodes of the second sequence:
 * for $n in $s1 where not (some $v in $s2 satisfies $n is $v) return $n
 * The identifiers of the second sequence are collected in a map first.
 */
public class ExceptAll extends FirstOrderIterator {
  private Map          hmap = null;
  private ItemIterator node = null;
  private ItemIterator advance  = new ItemIterator();

  public ExceptAll(Context ctx, Context aCtx, TokenIterator[] aSubIters) {
    super(ctx, aCtx, aSubIters);
  }

  /**
   * Performs initialization.
   */
  protected final void init() {
    hmap = null;
    node = null;
    if (XQRL.DEBUG_RUNTIME) {
        assertArity(2, 2);
    }
  }

  /**
   * Returns the next result token or null.
   *
   * @return the next tokens or null.
   * @exception XQueryException The computation failed.
   */
  protected final Token fetchNext() throws XQueryException {
    if (hmap == null) {
      // An empty first stream returns at once without reading the second stream.
      if (!m_subIters[0].hasNext()) {
        return null;
      }
      hmap = new HashMap();
      ItemIterator nextOne = new ItemIterator();
      // The whole second stream is read into the map before any output is produced; only the
      // identifiers are kept, with null values.
      while(m_subIters[1].hasNext()) {
        nextOne.bind(m_subIters[1]);
        nextOne.open();
        Token tok = nextOne.next();
        if (!Token.Kind.isNode(tok)) {
            // hmap is reset before the error so that a retry does not see a half-built map. A
            // non-node in the first stream instead fails its NodeToken cast.
            hmap = null;
            reportUserError(XQueryDynamicException.BAD_ARG_TYPE, tok);
        }
        hmap.put(((NodeToken) tok).getID(), null);
        nextOne.exhaust();
        nextOne.close();
      }
    }
    if (node != null) {
      Token tok = node.next();
      if (tok != null) {
        return tok;
      } else {
        node.close();
      }
    }
    while (true) {
      // The first-stream item is only peeked, so a kept item is re-read in full through the new
      // ItemIterator.
      Token tok = m_subIters[0].peekNext();
      if (tok == null) {
        return null;
      } else if (!hmap.containsKey(((NodeToken) tok).getID())) {
        node = new ItemIterator(m_subIters[0]);
        node.open();
        return node.next();
      }
      // An excluded item is consumed whole, then the loop looks at the next one.
      advance.bind(m_subIters[0]);
      advance.open();
      advance.exhaust();
      advance.close();
    }
  }

  /**
   * Closes the iterator and all subsequent results.
   */
  public final void close() throws XQueryException {
    super.close();
    hmap = null;
    node = null;
  }
}
