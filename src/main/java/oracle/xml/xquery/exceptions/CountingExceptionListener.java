package oracle.xml.xquery.exceptions;

/**
 * Counts the errors given to it and passes each on to the listener it wraps.
 * The count is taken before the error is passed on, so it also includes an
 * error that the wrapped listener throws.
 */
public final class CountingExceptionListener implements XQueryExceptionListener
{
  private final XQueryExceptionListener m_nested;

  private int m_errorCount;

  /**
   * @param nested
   *            the listener to pass errors on to, or null to absorb them
   */
  public CountingExceptionListener(XQueryExceptionListener nested)
  {
    m_nested = nested;
  }

  public void giveException(XQueryException e) throws XQueryException
  {
    // The error is counted before it is passed on, so an error the nested listener throws is still
    // counted.
    m_errorCount++;
    // With no nested listener, the error is absorbed and compilation goes on.
    if (m_nested != null)
    {
      m_nested.giveException(e);
    }
  }

  public int getErrorCount()
  {
    return m_errorCount;
  }
}
