package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * Errors of the processor itself and of its environment rather than of the
 * query: internal failures, unsupported features, cancellation, failures of
 * external code and bad configuration.
 */
public final class XQuerySystemException extends XQueryException
{
  private static final long serialVersionUID = 19595006304009343L;

  /** an unexpected internal failure; the cause holds the detail */
  public static final XQuerySystemException UNEXPECTED =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0001"));

  /** a feature the processor does not implement */
  public static final XQuerySystemException NOT_IMPL =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0002"));

  /** a failure in code outside the processor (I/O, parser, user code) */
  public static final XQuerySystemException EXTERNAL_EXCEPTION =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0003"));

  /** the evaluating thread was interrupted */
  public static final XQuerySystemException RT_INTERRUPT =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0004"));

  /** evaluation was cancelled by the application */
  public static final XQuerySystemException RT_USER_TERMINATED =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0005"));

  /** evaluation was stopped because its time limit ran out */
  public static final XQuerySystemException RT_USER_TIMEOUT_TERMINATED =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0006"));

  /** a closed object was used */
  public static final XQuerySystemException CLOSED =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0007"));

  public static final XQuerySystemException QUERY_NOT_EXECUTABLE =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0008"));

  /** a failure in the statement interface */
  public static final XQuerySystemException XDBC =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0009"));

  public static final XQuerySystemException INVALID_CONTEXT =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0010"));

  public static final XQuerySystemException BAD_STARTING_CONTEXT =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0011"));

  /** an entity resolver returned data of an unsupported kind */
  public static final XQuerySystemException INVALID_SPI_DATA =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0012"));

  /** a resolved document cannot be read; refines the standard FODC0002 */
  public static final XQuerySystemException INVALID_DOCUMENT_ENTITY =
    new XQuerySystemException(ORA_ERR_NS.createQName("FODC0002d"), XQueryDynamicException.GET_RSRC_ERROR);

  /** a collection returned the same document twice */
  public static final XQuerySystemException UNIQUE_COLLECTION_CHECK =
    new XQuerySystemException(ORA_ERR_NS.createQName("FODC0002e"), XQueryDynamicException.GET_RSRC_ERROR);

  /**
   * SYS codes run in declaration order up to SYS0029; the two FODC0002 refinements sit in between
   * without taking a SYS number.
   */
  public static final XQuerySystemException UNEXPECTED_RELATIVE_URI =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0013"));

  public static final XQuerySystemException BAD_WHITESPACE_CONFIGURATION =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0014"));

  public static final XQuerySystemException BAD_OPTION_DECL_VALUE =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0015"));

  public static final XQuerySystemException BAD_OPTION_DECL_NAMESPACE =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0016"));

  public static final XQuerySystemException CLASS_NOT_FOUND =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0017"));

  public static final XQuerySystemException METHOD_NOT_FOUND =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0018"));

  public static final XQuerySystemException UDF_SIGNATURE_MISMATCH =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0019"));

  public static final XQuerySystemException UDF_ARGUMENT_ERROR =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0020"));

  public static final XQuerySystemException ERROR_INVOKING_STATIC_UDF =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0021"));

  public static final XQuerySystemException ERROR_PROCESSING_STATIC_UDF_RESULT =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0022"));

  public static final XQuerySystemException ERROR_RESOLVING_FUNCTION =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0023"));

  public static final XQuerySystemException BAD_RESOLVED_FUNCTION =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0024"));

  public static final XQuerySystemException UNSUPPORTED_FUNCTION_BINDING =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0025"));

  public static final XQuerySystemException RENAME_DOM_PI_NOT_SUPPORTED =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0026"));

  public static final XQuerySystemException RENAME_DOM_CREATES_NEW_NODE =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0027"));

  /** the application's debug listener failed */
  public static final XQuerySystemException USER_DEBUG_LISTENER_ERROR =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0028"));

  /** an operator that evaluates on another thread is used while asynchronous evaluation is off */
  public static final XQuerySystemException ASYNC_NOT_ENABLED =
    new XQuerySystemException(ORA_ERR_NS.createQName("SYS0029"));

  @Override
  protected XQueryException create(QNameToken qname, String message,
    XQuerySourceLocation location)
  {
    // The new error keeps the template's parent, so errors made from INVALID_DOCUMENT_ENTITY or
    // UNIQUE_COLLECTION_CHECK still report GET_RSRC_ERROR as their parent.
    return new XQuerySystemException(qname, message, m_parent, location);
  }

  private XQuerySystemException(QNameToken qname)
  {
    // Templates made this way have no parent error.
    super(qname, null);
  }

  /**
   * Used only by the FODC0002 refinements. Their names are in ORA_ERR_NS, and their parent links
   * them to the standard error.
   */
  private XQuerySystemException(QNameToken qname, XQueryException parent)
  {
    super(qname, parent);
  }

  /**
   * Reached only through create, so every thrown instance is a fresh copy of a template with its
   * own message and location.
   */
  private XQuerySystemException(QNameToken qname, String message,
    XQueryException parent, XQuerySourceLocation location)
  {
    super(qname, message, parent, location);
  }
}
