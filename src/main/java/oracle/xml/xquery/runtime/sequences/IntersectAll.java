/*
 * Produces nodes found in both node inputs. fetchNext alternates between the inputs, peeking one
 * head per turn and recording, per input, how often each node Identifier has been seen. A head
 * whose count on its own side does not exceed the count already seen on the other side is streamed
 * through hitItem, and any other head is skipped whole. The loop stops as soon as either input
 * ends.
 */
package oracle.xml.xquery.runtime.sequences;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:intersect-all#2 implementation
 *
 */
public class IntersectAll extends FirstOrderIterator
{
  public IntersectAll( Context staticContext, Context context,
                    TokenIterator[] subIters )
  {
    super( staticContext, context, subIters );
    // Both inputs start marked done, so fetchNext yields null until init clears the flags and
    // creates one Identifier-to-count map per input.
    done[0] = true;
    done[1] = true;
    hmap[0] = null;
    hmap[1] = null;
    pingpong = 0;
    hit = false;
  }


  protected final void init()
    throws XQueryException
  {
    done[0] = false;
    done[1] = false;
    hmap[0] = new HashMap();
    hmap[1] = new HashMap();
    pingpong = 0;
    hit = false;
    hitItem = null;
    if ( XQRL.DEBUG_RUNTIME )
      assertArity( 2, 2 );

    throw XQuerySystemException.NOT_IMPL.create();
  }

  protected final Token fetchNext()
    throws XQueryException
  {
    if ( hit ) {
      Token t = hitItem.next();
      if ( t != null )
        return t;
    }

    while ( !done[0] && !done[1] ) {

      // pingpong advances before use, so the first turn reads the second input. With first input
      // (n, n) and second input (n), the second input's n is skipped as unseen, then the first
      // input's n is returned, and the next turn finds the second input ended.
      pingpong = ( pingpong + 1 ) % 2;
      if ( done[pingpong] )
        continue;

      Token t = m_subIters[pingpong].peekNext();

      if ( !done[pingpong] && t == null )
        done[pingpong] = true;

      if ( t != null ) {

        if ( !Token.Kind.isNode( t ) ) {
          done[pingpong] = true;
          done[( pingpong + 1 ) % 2] = true;
          // Both inputs are marked done before the error is reported, so the loop cannot resume.
          reportUserError( XQueryDynamicException.BAD_ARG_TYPE, t );
        }

        Integer count = ( Integer )hmap[pingpong].get( (( NodeToken )t).getID() );
        if ( count != null ) {
          count = new Integer( count.intValue() + 1 );
          hmap[pingpong].put((( NodeToken )t).getID(), count);
          Integer count2 = (( Integer )hmap[( pingpong+1 ) % 2].get( (( NodeToken )t).getID() ) );
          if ( count2 != null && count2.intValue() >= count.intValue() ) {
            hit = true;
            hitItem = new ItemIterator( m_subIters[pingpong] );
            return hitItem.next();
          }
          else {
            ItemIterator it = new ItemIterator( m_subIters[pingpong] );
            it.exhaust();
          }
        }
        else {
          count = new Integer( 1 );
          hmap[pingpong].put((( NodeToken )t).getID(), count);
          if ( hmap[( pingpong+1 ) % 2].containsKey( (( NodeToken )t).getID() ) ) {
            hit = true;
            hitItem = new ItemIterator( m_subIters[pingpong] );
            return hitItem.next();
          }
          else {
            ItemIterator it = new ItemIterator( m_subIters[pingpong] );
            it.exhaust();
          }
        }
      }
    } // while

      return null;
  }

  public final void close()
    throws XQueryException
  {
    super.close();
    done[0] = true;
    done[1] = true;
    hmap[0] = null;
    hmap[1] = null;
    hit = false;
    hitItem = null;
  }

  private boolean[] done = new boolean[2];
  private int pingpong;
  private Map[] hmap = new Map[2];
  private boolean hit;
  private ItemIterator hitItem;
}
