/*
 * Passes the tokens of its single argument through unchanged and logs, at info level, the
 * milliseconds between the first fetch and the end of that stream. The state is ST_FIRST after
 * init, ST_NEXT after the first fetch, and ST_DONE when the input ends or on deinit.
 */
package oracle.xml.xquery.runtime.debug;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.util.XQueryLogger;

public class ExecutionTime extends FirstOrderIterator
{
  private static final int ST_DONE = 0,
                           ST_FIRST = 1,
                           ST_NEXT = 2;

  private int m_state = ST_DONE;
  private long m_startTime;
  private XQueryLogger m_logger;

  public ExecutionTime(Context context, Context staticContext,
                       TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  protected final void init()
    throws XQueryException
  {
    if (XQRL.DEBUG_RUNTIME)
    {
      assertArity(1, 1);
    }
    m_logger = m_context.getLogger();
    m_state = ST_FIRST;
  }

  protected final Token fetchNext()
    throws XQueryException
  {
    long endTime;
    switch (m_state)
    {
      case ST_DONE : return null;
      case ST_FIRST:
        // Timing starts at the first fetch, not at init, so time spent before the first pull is
        // left out.
        m_startTime = System.currentTimeMillis();
        if (XQRL.DEBUG_RUNTIME)
        {
          m_logger.debug("start time : " + m_startTime);
        }
        m_state = ST_NEXT;
        break;
      case ST_NEXT : break;
      default : throw new IllegalStateException();
    }

    // get next token
    Token tk = m_subIters[0].next();
    if (tk == null)
    {
      endTime = System.currentTimeMillis();
      long elapsed = endTime - m_startTime;
      if (XQRL.DEBUG_RUNTIME)
      {
        m_logger.debug("end time : " + endTime);
      }
      m_logger.info("elapsed : " + elapsed);
      // ST_DONE makes later fetches return null without pulling again, so the time is logged once;
      // a consumer that stops early gets no log line.
      m_state = ST_DONE;
    }
    return tk;
  }

  protected final void deinit()
  {
    m_state = ST_DONE;
  }
}
