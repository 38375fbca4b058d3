/*
 * Lets another thread stop an Endless stream: die stores an exception in a volatile field, and
 * fetchNext throws what die.create() returns after its next sleep, dropping the token just made,
 * so a stop takes effect within one pause.
 */
package oracle.xml.xquery.runtime.debug;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class EndlessMortal extends Endless implements Mortal
{
  private volatile XQueryException m_die;

  public EndlessMortal(Context context, Context staticContext,
                       TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  public void die(XQueryException die)
  {
    m_die = die;
  }

  protected final void init() throws XQueryException
  {
    super.init();
    // Clears any earlier die, so a reopened iterator runs again.
    m_die = null;
  }

  protected final Token fetchNext() throws XQueryException
  {
    final Token tk = super.fetchNext();
    final XQueryException die = m_die;
    if (die != null)
    {
      throw die.create();
    }
    return tk;
  }
}
