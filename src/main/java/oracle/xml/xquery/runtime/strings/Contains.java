package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:contains
 *
 */
public final class Contains extends SubstringMatchingIterator
{
  /**
   * Constructor
   * @param sf static context
   * @param cf context factory
   * @param subs sub iterators.
   */
  public Contains(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }


  /**
   * <i>SubstringMatchingIterator template</i>.
   */
  protected final Token match(String src, String kw, XQueryCollator coll)
    throws XQueryException
  {
    boolean b=coll.contains(src, kw);
    return m_tokenFactory.createBoolean(b);
  }
}
