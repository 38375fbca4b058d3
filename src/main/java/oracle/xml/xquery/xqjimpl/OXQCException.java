/*
 * Checked XQJ exception built from a message or from another exception.
 */
package oracle.xml.xquery.xqjimpl;

import javax.xml.xquery.XQException;

public class OXQCException extends XQException
{

  public OXQCException(String msg)
  {
    super(msg);
  }

  public OXQCException(Exception e)
  {
    // A null message falls back to the exception's class name.
    super(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
  }
}
