/*
 * Streams the first input with the tokens of the third input inserted before the item at the
 * position given by the second input. fetchNext is a state machine that reads and casts the
 * position once, then copies items of the first input one at a time while counting the position
 * down. It then emits the inserted tokens and finally the rest of the first input. setTokenFactory
 * must run before fetchNext, since it builds the integer cast the first state uses.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.typing.IntegerCast;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation of fn:insert-before
 *
 */

public final class InsertBefore extends FirstOrderIterator
{

  public InsertBefore( Context staticContext, Context context,
                       TokenIterator[] subIters )
  {
    super( staticContext, context, subIters );
  }

  @Override
  public void setTokenFactory( TokenFactory tokenFactory )
  {
    super.setTokenFactory( tokenFactory );
    m_cast = new IntegerCast( m_context.getSimpleXMLValidator( m_staticContext ), tokenFactory );
  }


  @SuppressWarnings("fallthrough")
  protected final Token fetchNext() throws XQueryException
  {
    for ( ; ; ) {
      switch ( m_state ) {
      case ST_FIRST:
        if ( m_subIters[1].hasNext() )
          m_position = (( IntegerToken )m_cast.cast( m_subIters[1].next() )).longValueExact();
        else
          throw new IllegalArgumentException( "Illegal empty sequence" );
        // A position of 1 or less, or an empty first input, inserts at the front.
        if ( m_position > 1 && m_subIters[0].hasNext() ) {
          m_currentItem.bind( m_subIters[0] );
          m_currentItem.open();
          m_state = ST_BEFORE;
        }
        else
          m_state = ST_INSERT;
        continue;

      case ST_BEFORE:
        /* Return tokens from the first sequence, up to the insert
           position. The current item is restarted for every position */
        if ( m_currentItem.hasNext() )
          return m_currentItem.next();
        m_currentItem.close();
        m_position--;
        // For position 3, first input (a, b, c) and insert (x), the output is a, b, x, c; a
        // position past the end drains the first input and appends the insert, since hasNext fails
        // first.
        if ( m_position <= 1 || !m_subIters[0].hasNext() )
          m_state = ST_INSERT;
        else  {
          m_currentItem.bind( m_subIters[0] );
          m_currentItem.open();
          return m_currentItem.next();
        }

      // Reached either by continue from ST_FIRST or by falling out of ST_BEFORE when its if branch
      // sets this state.
      case ST_INSERT:
        /* Return tokens from the second parameter */
        if ( m_subIters[2].hasNext() )
          return m_subIters[2].next();
        m_state = ST_AFTER;
        /* Fall through */

      case ST_AFTER:
        if ( m_subIters[0].hasNext() )
          return m_subIters[0].next();
        m_state = ST_DONE;
        return null;

      case ST_DONE:
        return null;

      default:
        throw new IllegalStateException();
      }
    }
  }

  protected final void init() throws XQueryException
  {
    m_state = ST_FIRST;
    if ( XQRL.DEBUG_RUNTIME )
      assertArity( 3, 3 );
  }

  private static final int ST_FIRST  = 0;
  private static final int ST_BEFORE = 1;
  private static final int ST_INSERT = 2;
  private static final int ST_AFTER  = 3;
  private static final int ST_DONE   = 4;

  private int m_state;

  private       long            m_position;
  private final ItemIterator    m_currentItem = new ItemIterator();
  private IntegerCast           m_cast;
}
