package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Node distinct implementation based on node identity.  This
 * implementation requires that the input is sorted in document order, as
 * it will only trigger on identity-equality for consecutive nodes.
 *
 */

public final class IdentitySortDistinct
  extends GenericDistinctNodes
{

  public IdentitySortDistinct( Context staticCtx, Context env,
                               TokenIterator[] subIters )
  {
    super( staticCtx, env, subIters );
  }


  @Override
  public void open()
    throws XQueryException
  {
    m_prev = null;
    super.open();
  }

  /**
   * Only the previous node id is kept, so duplicates are found only when they are adjacent in
   * sorted input.
   */
  protected void memorizeNodeId( Identifier nodeID )
  {
    m_prev = nodeID;
  }

  protected boolean isDuplicateNodeId( Identifier nodeID )
  {
    // Assumes memorizeNodeId has already run for an earlier node; m_prev is null right after open.
    return ( m_prev.compareTo( nodeID ) == 0 );
  }

  @Override
  public void close() throws XQueryException
  {
    super.close();
    m_prev = null;
  }

  private Identifier m_prev;
}
