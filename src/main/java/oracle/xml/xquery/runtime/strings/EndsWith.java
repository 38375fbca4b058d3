package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:ends-with
 *
 */
public final class EndsWith extends SubstringMatchingIterator
{
  /**
   * Constructor
   * @param sf static context
   * @param cf context factory
   * @param subs sub iterators
   */
  public EndsWith(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }


  /**
   * <i>SubstringMatchingIterator template</i>.
   */
  protected Token match(String src, String kw, XQueryCollator coll)
    throws XQueryException
  {
    boolean b=coll.endsWith(src, kw);
    return m_tokenFactory.createBoolean(b);
  }
}
