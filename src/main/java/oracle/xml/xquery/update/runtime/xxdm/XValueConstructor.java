/*
 * Produces a single X atomic token per open. It reads a value from the first sub-iterator and an
 * integer update kind from the second, then wraps them with the iterator's token factory.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.xxdm.XTokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator for constructing XDM typed values.
 *
 */
public class XValueConstructor extends FirstOrderIterator {

  private boolean m_done;

  public XValueConstructor(Context unorderedContext, Context orderedContext, TokenIterator[] args) {
    super(unorderedContext, orderedContext, args);
  }

  @Override
  protected void init() {
    m_done = false;
  }

  @Override
  protected Token fetchNext() throws XQueryException {
    if (m_done) {
      return null;
    } else {
      m_done = true;
      // Only the first token of each sub-iterator is read; the value must be atomic and the kind
      // must be an IntegerToken.
      AtomicToken value = (AtomicToken) m_subIters[0].next(); 
      int updateKind = CompilerTools.intValue((IntegerToken) m_subIters[1].next());
      return ((XTokenFactory) m_tokenFactory).createXAtomic(value, updateKind);
    }
  }
}
