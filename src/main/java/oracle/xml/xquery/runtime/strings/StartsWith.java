package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:starts-with
 *
 */
public final class StartsWith extends SubstringMatchingIterator
{
  /**
   * Constructor.
   * @param sf static context
   * @param cw parent context
   * @param subs sub iterators
   */
  public StartsWith(Context sf, Context cw, TokenIterator[] subs)
  {
    super(sf, cw, subs);
  }


  /**
   * <i>SubstringMatchingIterator template</i>.
   */
  protected Token match(String src, String kw, XQueryCollator coll)
    throws XQueryException
  {
    boolean b=coll.startsWith(src, kw);
    return m_tokenFactory.createBoolean(b);
  }
}
