package oracle.xml.xquery.exceptions;

/**
 * Unchecked carrier for an XQueryException, for code paths whose signatures
 * cannot declare it (comparators, iterator and reader callbacks). The error
 * is kept as the cause and its message is the error's message.
 */
public class XQueryRuntimeSystemException extends RuntimeException
{
  private static final long serialVersionUID = -2296040581218770245L;

  public XQueryRuntimeSystemException(XQueryException e)
  {
    // The message is taken now, so setting a location on the error later does not change this
    // text.
    super(e.getMessage(), e);
  }
}
