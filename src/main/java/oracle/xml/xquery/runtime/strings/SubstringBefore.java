package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:substring-before: the part of the source before the first match of the pattern; the
 * zero-length string when there is none.
 */
public final class SubstringBefore extends SubstringMatchingIterator
{
  public SubstringBefore(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }

  /**
   * <i>SubstringMatchingIterator template</i>.
   */
  protected final Token match(String src, String pattern, XQueryCollator coll)
    throws XQueryException
  {
    // find gives the char start and end of the first match under the collation, or null when there
    // is none.
    int[] span = coll.find(src, pattern);
    // No match gives the zero-length string. Otherwise the result is everything before the match
    // start.
    return m_tokenFactory.createString(span == null ? "" : src.substring(0, span[0]));
  }
}
