/*
 * Adds nothing to Nth except passing true as the fourth constructor argument.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:item-at() implementation
 *
 */

public class ItemAt extends Nth
{

  public ItemAt( Context staticContext, Context env, TokenIterator[] subIters )
  {
    super( staticContext, env, subIters, true );
  }

}
