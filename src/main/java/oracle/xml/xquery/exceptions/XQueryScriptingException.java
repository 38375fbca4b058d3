package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * Errors of the scripting extension (sequential expressions, assignment,
 * blocks and while loops). The constants are named by their codes.
 */
public final class XQueryScriptingException extends XQueryException
{
  private static final long serialVersionUID = 84855806416180986L;

  /** a sequential expression where the scripting rules forbid one */
  public static final XQueryScriptingException SXST0002 =
    new XQueryScriptingException(ERR_NS.createQName("SXST0002"));

  /** an unknown query mode in an option declaration */
  public static final XQueryScriptingException SXST0009 =
    new XQueryScriptingException(ERR_NS.createQName("SXST0009"));

  /** assignment to a variable that is not assignable */
  public static final XQueryScriptingException SXTY0006 =
    new XQueryScriptingException(ERR_NS.createQName("SXTY0006"));

  /** a value assigned to a variable does not match its declared type */
  public static final XQueryScriptingException SXDY0003 =
    new XQueryScriptingException(ERR_NS.createQName("SXDY0003"));

  @Override
  protected XQueryException create(QNameToken qname, String message,
    XQuerySourceLocation location)
  {
    // Passes on the template's own parent, so getParentException also works on raised instances.
    return new XQueryScriptingException(qname, message, m_parent, location);
  }

  /**
   * A template with no more general parent.
   */
  private XQueryScriptingException(QNameToken qname)
  {
    super(qname, null);
  }

  /**
   * A template that refines the given parent code.
   */
  private XQueryScriptingException(QNameToken qname, XQueryException parent)
  {
    super(qname, parent);
  }

  /**
   * Used only by create, for raised instances.
   */
  private XQueryScriptingException(QNameToken qname, String message,
    XQueryException parent, XQuerySourceLocation location)
  {
    super(qname, message, parent, location);
  }
}
