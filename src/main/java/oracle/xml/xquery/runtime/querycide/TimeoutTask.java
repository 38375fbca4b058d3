package oracle.xml.xquery.runtime.querycide;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.CloseableResource;

/**
 * A task that kills a Mortal (by default a query execution) when
 * it runs, unless it has been cancelled before.
 */
public final class TimeoutTask extends TimerTask
            implements CloseableResource
{
  /**
   * The weak reference keeps a pending timer from holding a finished query in memory. If the query
   * has been collected, run does nothing.
   */
  private final WeakReference<Mortal> m_mortal;
  private final XQueryException m_reason;
  
  TimeoutTask(Mortal mortal, XQueryException reason)
  {
    m_mortal = new WeakReference<Mortal>(mortal);
    m_reason = reason;
  }
  
  
  public void run()
  {
    // Exceptions are swallowed so that a failing die cannot break the timer thread.
    try
    {
      Mortal query = m_mortal.get();
      if (query != null) query.die(m_reason);
    }
    catch (Exception ignore) 
    {
    }    
  } 
  
  @Override
  public void close() throws XQueryException 
  {
    // Closing only cancels the task. If it has already run, the kill is not undone.
    cancel(); 
  }

}
