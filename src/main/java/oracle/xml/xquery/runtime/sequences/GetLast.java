/*
 * Yields every token of the last item in its single input, or nothing for an empty input. The
 * first fetchNext after init calls findLast, which drains the input item by item into one buffer,
 * clearing it before each item so only the final item remains; later calls hand those buffered
 * tokens out in order through index.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * This iterator returns the last item of its input.
 *
 * If its input is the empty sequence it returns nothing.
 *
 */
public final class GetLast
  extends FirstOrderIterator
{
  TokenBuffer last;
  int index;

  /* -- Constructors ----------------------------------------------------- */

  /**
   * Iterator constructor.
   *
   * @param staticCtx   the static context
   * @param env         the runtime environment
   */

  public GetLast( Context staticCtx, Context env, TokenIterator[] subIters )
  {
    super( staticCtx, env, subIters );
  }

  @Override public void init()   { index = -1; last=null; }
  @Override public void deinit() { last = null; }

  @Override
  protected Token fetchNext()
    throws XQueryException
  {
    // An index of -1 means the input has not been drained yet; init sets it back so a restarted
    // run reads the input again.
    if ( index==-1 ) {
      index=0;
      findLast();
    }

    if ( last != null && index < last.size() )
      return last.get( index++ );

    return null;
  }

  private void findLast()
    throws XQueryException
  {
    TokenIterator input = m_subIters[0];
    if ( !input.hasNext() )
      return;

    last = new TokenBuffer();

    ItemIterator itemIter = new ItemIterator();
    do
    {
      last.clear();
      // A nested item spans several tokens, so an ItemIterator copies the whole item; any other
      // item is a single token.
      if ( Token.Kind.isNested( input.peekNext() ) ) {
        itemIter.bind( input );
        itemIter.open();
        last.addAll( itemIter );
        itemIter.close();
      }
      else
        last.add( input.next() );
    }
    while ( input.hasNext() );

    return;
  }

}
