package oracle.xml.xquery.util;

/**
 *   <p>
 *    This class can be used to measure times elapsed in different parts of the code.
 *  </p>
 */
public final class Timer {
  /**
   * start time in milliseconds
   */
  private long m_start = 0L;

  /**
   * elapsed milliseconds ( these are accumulated time, if the timer is used multiple times )
   */
  private long m_elapsed = 0L;

  /**
   * Start timer.
   */
  public void start() {
    // Wall-clock milliseconds, so a system clock change can distort results.
    m_start = System.currentTimeMillis();
  }

  /**
   * Stop timer, and increase the elapsed time with the time this timer is used.
   */
  public void stop() {
    // Calling stop() twice without start() adds the interval again. Calling it before any start()
    // adds the full epoch time, because m_start is 0.
    m_elapsed += System.currentTimeMillis() - m_start;
  }

  /**
   *    Reset the timer, sums of the multiple used timers reset as well.
   */
  public void reset() {
    m_start = 0L;
    m_elapsed = 0L;
  }

  /**
   *   The total time for which this timer has been measured (implicitly between a
   *   start() and a stop() on this timer). Note: if start() and stop() has been called
   *  <i>n</i> times, getElapsed() returns the <b>sum</b> over all time intervals
   */
  public long getElapsed() {
    return m_elapsed;
  }
}
