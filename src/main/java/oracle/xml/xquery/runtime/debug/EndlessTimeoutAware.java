/*
 * Endless with an optional time limit: the second argument gives the milliseconds after init at
 * which the stream ends, and an absent or non-positive limit means no limit.
 */
package oracle.xml.xquery.runtime.debug;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class EndlessTimeoutAware extends Endless
{
  protected long m_starttime;
  protected long m_timeout;

  public EndlessTimeoutAware(Context context, Context staticContext,
                             TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  protected void init() throws XQueryException
  {
    super.init();
    Token tk = m_subIters.length > 1 ? m_subIters[1].next() : null;
    m_timeout = tk != null
                ? ((IntegerToken)tk).longValueExact()
                : -1;
    m_starttime = System.currentTimeMillis();
  }

  protected Token fetchNext() throws XQueryException
  {
    // Checked before sleeping, so one more value can arrive after the limit: with pause 100 and
    // limit 250 it yields 0, 1 and 2, then null at about 300 ms.
    if (m_timeout > 0
        && System.currentTimeMillis() - m_starttime > m_timeout)
    {
      return null;
    }

    return super.fetchNext();
  }
}
