/*
 * Atomizes a single item. A simple token is returned as is, and a node is fed through an internal
 * Data iterator whose one atomic result is returned. Extra tokens after a simple value, or more
 * than one atomized value from a node, are reported with reportUserError, and an empty input
 * yields null.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.node.Data;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The <code>atomize</code> XQuery Core Expression Function.
 */
public class Atomization extends FunctionIterator
{
  private Data m_data;
  private ItemIterator m_ri;
  private TokenIterator[] m_dataProducers;


  public Atomization( Context context, Context staticContext,
                      TokenIterator[] argIters )
  {
    super( context, staticContext, argIters );
    m_ri = new ItemIterator();
    m_dataProducers = new TokenIterator[1];
    // m_ri is Data's only input, so rebinding it in exec points m_data at a new item without
    // building a new Data.
    m_dataProducers[0] = m_ri;
    m_data = new Data( context, staticContext, m_dataProducers );
  }


  public void setTokenFactory( TokenFactory tokenFactory )
  {
    super.setTokenFactory( tokenFactory );
    // m_data is built inside this object, so the factory has to be forwarded to it here.
    m_data.setTokenFactory( tokenFactory );
  }


  protected void init()
    throws XQueryException
  {
    super.init();
    if ( XQRL.DEBUG_RUNTIME )
      assertArity( 1, 1 );
  }

  protected final Token execute()
    throws XQueryException
  {
    return exec( m_subIters[0] );
  }


  public final Token exec( TokenIterator iter )
    throws XQueryException
  {
    // Peeks so the item's kind can be checked without consuming it.
    Token token = iter.peekNext();
    if ( token == null )
      return null;

    if ( Token.Kind.isSimple( token ) )
    {
      token = iter.next();
      if ( iter.hasNext() )
        reportUserError( XQueryDynamicException.TBD, "Illegal sequence" );
      return token;
    }

    if ( Token.Kind.isNode( token ) )
    {
      m_ri.bind( iter );
      m_data.open();
      token = m_data.next();
      if ( m_data.hasNext() )
        reportUserError( XQueryDynamicException.TBD, "Illegal sequence" );
      // m_ri is exhausted after the single value has been read and before m_data is closed.
      m_ri.exhaust();
      m_data.close();
      return token;
    }

    throw new IllegalArgumentException();
  }
}
