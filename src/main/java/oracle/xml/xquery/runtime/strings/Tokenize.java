package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.strings.re.ReFunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:tokenize($input as xs:string?, $pattern as xs:string[, $flags as xs:string]) as xs:string*:
 * the parts of the input between the matches of the pattern; none for an empty or zero-length
 * input. The first part comes from firstToken, the others from the later fetches.
 */
public class Tokenize extends ReFunctionIterator
{
  public Tokenize(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs, 1, 2);
  }

  protected final void init() throws XQueryException
  {
    super.init();
    if(XQRL.DEBUG_RUNTIME) assertArity(2,3);
    // Cleared so a new evaluation does not go on with the parts left over from the last one.
    m_parts = null;
  }

  protected final void deinit()
  {
    m_parts = null;
  }

  protected final Token firstToken() throws XQueryException
  {
    Token src = m_subIters[0].next();
    String s = (src == null) ? "" : ((StringToken)src).getStringValue();
    // A zero-length input gives no parts at all, not one zero-length part.
    if (s.length() == 0)
      return null;
    m_parts = m_reEngine.split(s);
    // split of a non-empty input with limit -1 always gives at least one part. Part 0 is returned
    // now, and fetchNext goes on from 1.
    m_next = 1;
    return m_tokenFactory.createString(m_parts[0]);
  }

  protected final Token fetchNext() throws XQueryException
  {
    // Parts not yet set: the fetch is left to the base iterator.
    if (m_parts == null)
      return super.fetchNext();
    return (m_next < m_parts.length) ? m_tokenFactory.createString(m_parts[m_next++]) : null;
  }

  private String[] m_parts;
  private int m_next;
}
