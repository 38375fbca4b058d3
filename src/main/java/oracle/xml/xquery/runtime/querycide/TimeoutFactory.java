/*
 * Holds a timeout length together with the Mortal to kill and the reason to give it, and builds
 * TimeoutTask instances carrying that mortal and reason.
 */
package oracle.xml.xquery.runtime.querycide;

import oracle.xml.xquery.exceptions.XQueryException;

public final class TimeoutFactory
{
  private final XQueryException m_reason;
  private final int m_timeout;
  private final Mortal m_mortal;
  
  private TimeoutFactory(int timeout, Mortal mortal, XQueryException reason)
  {
    this.m_timeout = timeout;
    this.m_mortal = mortal;
    this.m_reason = reason;
  }
  
  public int getTimeout()
  {
    return m_timeout;
  }
  
  /**
   * @return A factory, unless <code>timeout <= 0</code>, in which case
   * null is returned.
   */
  public static TimeoutFactory newInstance(int timeout, Mortal mortal, XQueryException reason)
  {
    // Example: newInstance(0, m, r) returns null, so a caller must check for null before calling
    // createTimeoutTask.
    return timeout > 0?new TimeoutFactory(timeout,mortal,reason):null;
  }
  
  public TimeoutTask createTimeoutTask()
  {
    return new TimeoutTask(this.m_mortal, this.m_reason);
  }
}
