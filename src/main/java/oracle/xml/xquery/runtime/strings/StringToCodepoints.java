/*
 * Yields the Unicode code points of the argument string as integer tokens, one token per call of
 * fetchNext. The argument is read lazily on the first fetch and kept in m_string, with m_pos as
 * the cursor. Both are reset by init.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:string-to-codepoints($arg as xs:string?) as xs:integer*: the code points of the string, one
 * integer each; none for the empty sequence or the zero-length string.
 */
public final class StringToCodepoints extends FirstOrderIterator
{
  public StringToCodepoints(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }

  protected final void init() throws XQueryException
  {
    if(XQRL.DEBUG_RUNTIME) assertArity(1, 1);
    m_string = null;
    m_pos = 0;
  }

  protected final void deinit()
  {
    m_string = null;
  }

  protected final Token fetchNext() throws XQueryException
  {
    // A null m_string means the argument is not read yet; the empty sequence becomes "", which
    // yields no tokens.
    if (m_string == null) {
      Token t = m_subIters[0].next();
      m_string = (t == null) ? "" : ((StringToken)t).getStringValue();
    }
    if (m_pos >= m_string.length())
      return null;
    // A supplementary character takes two chars. "a" followed by U+1F600 gives 97, then 128512,
    // while m_pos goes 0, 1, 3.
    int c = m_string.codePointAt(m_pos);
    m_pos += Character.charCount(c);
    return m_tokenFactory.createInteger(c);
  }

  private String m_string;
  private int m_pos;
}
