/*
 * Returns, as integer tokens, the 1-based positions in the first input whose value equals the
 * search value from the second input. fetchNext runs a small state machine. The first call reads
 * the search value and the collation, which is named by the optional third input or else taken
 * from the context default, and builds a ValueEqual comparator. Each later step reads one token of
 * the first input, counts it and returns its position on a match. Once the first input ends, the
 * state stays done until init starts a new run.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.runtime.compare.ValueEqual;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation of fn:index-of#2 and fn:index-of#3
 *
 */

public class IndexOf extends FirstOrderIterator
{

  public IndexOf( Context staticContext, Context context,
                  TokenIterator[] subIters )
  {
    super( staticContext, context, subIters );
  }


  @SuppressWarnings("fallthrough")
  protected final Token fetchNext() throws XQueryException
  {
    for ( ; ; ) {
      switch ( m_state ) {
      case ST_FIRST:
        m_srchParam = m_subIters[1].next();
        if ( m_subIters.length == 3 ) {
          String collname = (( StringToken )m_subIters[2].next()).getStringValue();
          m_collator = XQueryCollatorFactory.getCollatorRelative( collname,
                                                                  m_staticContext,
                                                                  m_context,
                                                                  m_sourceLoc );
        }
        else {
          // The default collator is looked up once and kept across runs, because deinit clears
          // only the search value.
          if ( m_defaultCollator == null )
            m_defaultCollator = XQueryCollatorFactory.getDefaultCollator( m_staticContext,
                                                                          m_context,
                                                                          m_sourceLoc );
          m_collator = m_defaultCollator;
        }
        
        m_comparator = new ValueEqual( m_context, m_staticContext, null );
        m_comparator.setTokenFactory( m_tokenFactory );
        m_counter = 0;
        m_state = ST_NEXT;
        /* Fall through */
        
      case ST_NEXT:
        Token token = m_subIters[0].next();
        if ( null==token ) {
          m_state = ST_DONE;
          return null;
        }
        // The count rises before the comparison, so with first input (a, b, a) and search value a
        // the calls return 1, then 3, then null.
        m_counter++;
        
        /* Compare token with search param */
        try {
          if ( m_comparator.compare( token, m_srchParam, m_collator ) )
            return m_tokenFactory.createInteger( m_counter );
              
        } catch ( XQueryException ex )
        {
          // Values that cannot be compared count as a non-match and the scan goes on; any other
          // error propagates.
          if ( ex.equals( XQueryTypeException.ITEMS_NOT_COMPARABLE ) )
            /* ITEMS_NOT_COMPARABLE should actually return false, not NULL */
            ;  /* continue the loop and check next instance of ITEM */
          else
            throw ex;
        }
        // break leaves only the switch, so the for loop reads the next token.
        break;

      case ST_DONE:
        return null;
      default:
        throw new IllegalStateException();

      }
    }
  }

  protected final void init()
  {
    m_state = ST_FIRST;
    if ( XQRL.DEBUG_RUNTIME )
      assertArity( 2, 3 );
  }

  protected final void deinit()
  {
    m_srchParam = null;
  }

  private static final int ST_DONE  = 0;
  private static final int ST_FIRST = 1;
  private static final int ST_NEXT  = 2;

  private int             m_state;
  private XQueryCollator  m_collator;
  private XQueryCollator  m_defaultCollator;
  private ValueEqual      m_comparator;
  private long            m_counter;
  private Token           m_srchParam;

}
