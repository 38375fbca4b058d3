/*
 * Produces integers without end, pausing before each one: init reads a pause in milliseconds from
 * the first argument, and every fetchNext sleeps that long, then returns the counter and increases
 * it by one.
 */
package oracle.xml.xquery.runtime.debug;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Endless extends FirstOrderIterator
{
  /**
   * Starts at 0 when the object is made; init does not reset it.
   */
  protected long m_counter;
  protected long m_sleeptime;

  public Endless(Context context, Context staticContext,
                 TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  protected void init() throws XQueryException
  {
    if (XQRL.DEBUG_RUNTIME)
    {
      assertArity(1, 2);
    }
    // Thread.sleep rejects a negative pause with IllegalArgumentException, so this value must be
    // zero or more.
    m_sleeptime = ((IntegerToken)m_subIters[0].next()).longValueExact();
  }

  protected Token fetchNext() throws XQueryException
  {
    try
    {
      Thread.sleep(m_sleeptime);
    }
    catch (InterruptedException e)
    {
      throw XQuerySystemException.RT_INTERRUPT.create(e);
    }
    return m_tokenFactory.createInteger(m_counter++);
  }
}
