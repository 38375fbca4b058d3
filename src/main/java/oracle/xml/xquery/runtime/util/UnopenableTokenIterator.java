package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Unopenable TokenIterator.
 * Wraps another TokenIterator and ignores all open and close calls,
 * eliminating all open/close logic from the other iterator,
 * but stil using the other iterator for everything else.
 */
public class UnopenableTokenIterator implements TokenIterator
{
  /** The wrapped iterator. */
  final TokenIterator m_iter;

  /**
   * The wrapper leaves opening and closing to whoever owns the wrapped iterator; it only forwards
   * reads.
   */
  public static TokenIterator wrap(TokenIterator iter)
  {
    return new UnopenableTokenIterator(iter);
  }

  private UnopenableTokenIterator(TokenIterator iter)
  {
    m_iter = iter;
  }

  public void open() throws XQueryException
  {
    // does nothing
  }

  public void close() throws XQueryException
  {
    // does nothing
  }

  public String getName()
  {
    return m_iter.getName();
  }

  public boolean hasNext() throws XQueryException
  {
    return m_iter.hasNext();
  }

  public boolean isOpen()
  {
    return m_iter.isOpen();
  }

  public Token next() throws XQueryException
  {
    return m_iter.next();
  }

  public Token peekNext() throws XQueryException
  {
    return m_iter.peekNext();
  }

  public void setName(String name)
  {
    m_iter.setName(name);
  }

  public void skipToNextNode() throws XQueryException
  {
    m_iter.skipToNextNode();
  }

  public void skipItems(long count) throws XQueryException
  {
    // Skipping goes through this wrapper's own next(), so open and close are never called on the
    // wrapped iterator.
    GenericIterator.skipItems(this,count);
  }

}
