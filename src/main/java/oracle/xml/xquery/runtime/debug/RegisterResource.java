/*
 * On the first fetch, registers with the context's resource closer a resource whose close always
 * throws RuntimeException("closing resource"), then passes the tokens of its single argument
 * through unchanged. Each init sets ST_INIT, so every run that fetches registers one more such
 * resource.
 */
package oracle.xml.xquery.runtime.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * This class may be used for debugging and tests only.
 */
public class RegisterResource extends FirstOrderIterator
{
  private static final int
    ST_DONE = 0,
    ST_INIT = 1,
    ST_NEXT = 2;

  public RegisterResource(Context context, Context staticContext,
                          TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
    // m_logger is already set here, because field initialisers run after super returns and before
    // the rest of the constructor body.
    if (XQRL.DEBUG_RUNTIME)
    {
      // Logger.getLogger returns the logger shared under this class name, so the FINE level
      // applies to every instance.
      m_logger.setLevel(Level.FINE);
      m_logger.fine("create");
    }

  }

  private int m_state = ST_DONE;
  private Logger m_logger = Logger.getLogger(getClass().getName());

  protected final void init()
  {
    if (XQRL.DEBUG_RUNTIME)
    {
      assertArity(1, 1);
    }
    m_state = ST_INIT;
  }

  protected final Token fetchNext() throws XQueryException
  {
    switch (m_state)
    {
      case ST_DONE : return null;

      case ST_INIT :
        ResourceCloser rc = m_context.getResourceCloserManager()
                          .getResourceCloser();
        CloseableResource resource = new CloseableResource()
        {
          public void close()
          {
            throw new RuntimeException("closing resource");
          }
        };

        rc.registerResource(resource);

        if (XQRL.DEBUG_RUNTIME)
        {
          m_logger.fine("registered " + resource);
        }
        // hasNext decides the next state first, so an empty argument goes straight to ST_DONE and
        // the next call returns null.
        m_state = m_subIters[0].hasNext() ? ST_NEXT : ST_DONE;
        return m_subIters[0].next();

      case ST_NEXT :
        Token tk = m_subIters[0].next();
        if (tk == null)
        {
          m_state = ST_DONE;
        }
        return tk;

      default : throw new IllegalStateException();
    }
  }
}
