package oracle.xml.xquery.exceptions;

/**
 * The listener a context starts with: every error is thrown, so the first
 * error stops the compilation.
 */
public final class DefaultExceptionListener implements XQueryExceptionListener
{
  public static final DefaultExceptionListener INSTANCE =
    new DefaultExceptionListener();

  /**
   * The constructor is private, so INSTANCE is the only instance; it holds no state and can be
   * shared.
   */
  private DefaultExceptionListener()
  {
  }

  public void giveException(XQueryException e) throws XQueryException
  {
    throw e;
  }
}
