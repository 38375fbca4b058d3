package oracle.xml.xquery.exceptions;

/**
 * Callback for errors that the compiler can recover from (type and category
 * checks, parser recovery). A listener either throws the error, which stops
 * the compilation, or absorbs it, which lets the compiler go on and report
 * further errors.
 */
public interface XQueryExceptionListener
{
  /**
   * Called for each recoverable error.
   * 
   * @param e
   *            the error
   * @throws XQueryException
   *             if the error is to stop the compilation
   */
  void giveException(XQueryException e) throws XQueryException;
}
