/*
 * Emits the items of the first input with one separator token, the first token the second input
 * yields, placed between consecutive items. init opens an ItemIterator over the first input.
 * fetchNext returns its tokens, and at the end of each item that has a successor it rebinds to the
 * next item and returns the separator.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

 /**
 * Implementation of fn:interleave
 *
 */

public class Interleave extends FirstOrderIterator
{
  public Interleave( Context staticContext, Context context,
                     TokenIterator[] subIters )
  {
    super( staticContext, context, subIters );
  }

  protected final void init() throws XQueryException
  {
  	seqItem = new ItemIterator( m_subIters[0] );
  	seqItem.open();
  	interValue = null;
  	interRead = false;
  	first = true;

    if ( XQRL.DEBUG_RUNTIME )
      assertArity( 2, 3 );
  }

  protected final void deinit()
  {
  	interValue = null;
  }

  protected final Token fetchNext() throws XQueryException
  {

  	if ( first ) {
  	  first = false;
  	  if ( !m_subIters[0].hasNext() )
  	    return null;
  	}

    Token t = seqItem.next();

    if ( t != null )
  	  return t;

    seqItem.close();
  	if ( !m_subIters[0].hasNext() )
  	  return null;
  	seqItem.bind( m_subIters[0] );
  	seqItem.open();

    // The separator is read lazily, once per run, so only one token of the second input is used;
    // if that input is empty, the recursive call returns the next item's first token instead.
    if ( !interRead ) {
      interRead = true;
      interValue = m_subIters[1].next();
    }

    if ( interValue == null )
      return fetchNext();

 	return interValue;
  }

  private ItemIterator seqItem;
  private Token interValue;
  private boolean interRead;
  private boolean first;
}
