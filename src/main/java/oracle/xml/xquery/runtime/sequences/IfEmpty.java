/*
 * Picks one of its two inputs on the first fetchNext, the first if it has a next token and the
 * second otherwise, then forwards tokens from that input until it returns null; init clears the
 * choice so a restarted run picks again.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the first sequence if it is not empty, otherwise the second one.
 *
 */

public class IfEmpty extends FirstOrderIterator
{

  public IfEmpty( Context staticContext, Context context,
                  TokenIterator[] subIters )
  {
    super( staticContext, context, subIters );
  }


  /* -- Overridden from FirstOrderIterator ------------------------------- */

  protected final void init()
    throws XQueryException
  {
    super.init();
    m_result = null;
    if ( XQRL.DEBUG_RUNTIME )
      assertArity( 2, 2 );
  }

  protected final Token fetchNext()
    throws XQueryException
  {
    // The choice is made once per run and kept even after the chosen input ends.
    if ( m_result == null )
      m_result = m_subIters[0].hasNext() ? m_subIters[0] : m_subIters[1];
    return m_result.next();
  }

  private TokenIterator m_result;
}
