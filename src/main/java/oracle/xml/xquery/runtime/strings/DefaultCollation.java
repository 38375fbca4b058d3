/*
 * Returns, as a string token, the default collation held by the static context. It reads no
 * arguments and adds no arity check of its own.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The fn:default-collation function.
 *
 */
public class DefaultCollation extends FunctionIterator
{
  public DefaultCollation(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected Token execute() throws XQueryException
  {
    // The value is whatever the static context reports at execution time, independent of any
    // argument.
    return m_tokenFactory.createString(m_staticContext.getDefaultCollation());
  }
}
