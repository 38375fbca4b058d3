/*
 * Streams the sequence of its first sub-iterator through the context's Store. On the first fetch,
 * storeInput asks the store for a stored sequence, keyed by a string from the second sub-iterator
 * when one exists and yields a value; later fetches read from that iterator. open must come before
 * fetching, because it sets the first-fetch flag.
 */
package oracle.xml.xquery.runtime.indexes;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.store.Store;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class StoreStream extends FirstOrderIterator
{
  protected boolean m_first;
  protected TokenIterator m_iter;
  
  public StoreStream(Context sctx, Context dctx, TokenIterator[] subs)
  {
    super(sctx, dctx, subs);
  }

  public void open() throws XQueryException
  {
    genericOpen();
    m_first = true;
    m_iter = null;
  }

  public void close() throws XQueryException
  {
    // m_iter stays null until the first fetch, so close can run before anything was read.
    if (m_iter != null) {
      m_iter.close();
      m_iter = null;
    }

    genericClose();
  }

  public Token fetchNext() throws XQueryException
  {
    if (m_first) {
      storeInput();
      m_first = false;
    }
    return m_iter.next();
  }
  private void storeInput() throws XQueryException
  {
    Store s = m_context.getStore();
    if (m_subIters.length > 1) {
      TokenIterator iter = m_subIters[1];
      iter.open();
      StringToken t = (StringToken)m_subIters[1].next();
      if (t == null)
        m_iter = s.getStoredSequence(m_subIters[0]);
      else {
        // Only the first token of the second sub-iterator is used as the cache key.
        String cacheKey = t.getStringValue();
        iter.close();
        m_iter = s.getStoredSequence(cacheKey, m_subIters[0]);
      }
    }
    else
      m_iter = s.getStoredSequence(m_subIters[0]);
    m_iter.open();
  }
}
