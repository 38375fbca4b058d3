package oracle.xml.xquery.runtime.sequences;

import java.util.Set;
import java.util.TreeSet;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.compare.TokenComparator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
* Implements fn:distinct-values(seq).
*
*/
public final class DistinctValues extends FirstOrderIterator
{
  /**
   * ST_FIRST defers collator and set creation until the first pull, so an empty input never reads
   * the collator argument.
   */
  private static final int
    ST_DONE = 0,
    ST_FIRST = 1,
    ST_NEXT = 2;


  private short  m_state = ST_FIRST;

  private String     m_collatorURI;

  /**
   * Container with the already returned atomicvalues.
   */
  private Set m_returnedValues;

  /**
   * Initializes the new Iterator.
   * @param ctx
   * @param statCtx
   * @param subIters
   */
  public DistinctValues(Context ctx, Context statCtx, TokenIterator[] subIters) {
    super(ctx, statCtx, subIters);
  }

  /**
   * Initializes the values.
   *
   * @throws XQueryException
   * @see oracle.xml.xquery.iterators.FirstOrderIterator#init()
   * @see oracle.xml.xquery.iterators.FirstOrderIterator#init
   */
  protected final void init() throws XQueryException
  {
    super.init();

    if(XQRL.DEBUG_RUNTIME)
      assertArity(1, 2);

    m_returnedValues = null;
    m_state = ST_FIRST;
  }

  /**
   * Provides memory management, by releasing the
   * m_returnedValues set.
   */
  public void deinit() {
    m_returnedValues = null;
  }

  /**
   * Return the next distinct value.
   * @throws XQueryException
   * @see oracle.xml.xquery.iterators.FirstOrderIterator#fetchNext
   * @return Token
   */
  protected final Token fetchNext() throws XQueryException
  {
    switch( m_state )
    {
      case ST_DONE:
        return null;

      case ST_FIRST:
        // fetch the first token
        if( m_subIters[0].hasNext() == false )
        {
          m_state = ST_DONE;
          return null;
        }
        if(XQRL.DEBUG_RUNTIME) {
          Token peekedToken = m_subIters[0].peekNext();
          if( !Token.Kind.isSimple (peekedToken))
            throw new IllegalArgumentException ("expected an AtomicToken, got " + peekedToken.toString());
        }
        // determine the collator URI, if present
        if(m_subIters.length == 2)
          m_collatorURI = ((StringToken) (m_subIters[1].next())).getStringValue();

        // create the tree set
        m_returnedValues = new TreeSet(
            new TokenComparator(m_context, m_staticContext, m_tokenFactory, m_collatorURI));

        m_state = ST_NEXT;

        // NOTE fall-through

      case ST_NEXT:
        // iterate over all tokens, till we find a non-duplicate
        for(;;)
        {
          Token nextItem = m_subIters[0].next();

          // we are done
          if(nextItem == null)
          {
            m_state = ST_DONE;
            return null;
          }

          // make sure the token is atomic
          if(XQRL.DEBUG_RUNTIME && Token.Kind.isSimple(nextItem) == false)
            throw new IllegalArgumentException(
                "expected an AtomicToken, got " + nextItem.toString());

          // The token is materialized before it is stored, so the kept value does not depend on
          // the input stream after it advances. The original token is still the one returned.
          if(m_returnedValues.add(nextItem.materialize()))
          {
            return nextItem;
          }
        }

      default:
        throw new IllegalStateException();
    }
  }
}
