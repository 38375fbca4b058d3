/*
 * Supplies the comparison for MinMax: doComparison is true only when m_comparator ranks t1
 * strictly below t2, so equal values give false.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:min() implementation
 *
 */

public class Min extends MinMax
{

  public Min( Context staticContext, Context context, TokenIterator[] subIters )
    throws XQueryException
  {
    super( staticContext, context, subIters );
  }

  protected boolean doComparison( Token t1, Token t2 )
    throws XQueryException
  {
    return m_comparator.compare( t1, t2 ) < 0;
  }

}
