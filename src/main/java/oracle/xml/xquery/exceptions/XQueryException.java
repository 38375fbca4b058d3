package oracle.xml.xquery.exceptions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;

/**
 * Base class of all errors raised by the query processor.
 * <p>
 * The public constants of the subclasses are templates, one per error code.
 * They are never thrown themselves: the create()-methods build a new instance
 * with the template's code and parent, a source location, an optional cause
 * and a message. The message is looked up in the resource bundle named after
 * the exception class (for example XQueryStaticExceptionMessages) under the
 * serialized code (for example "err:XPST0003") and formatted with the given
 * arguments ({0}, {1}, ...).
 * <p>
 * A template may be chained to a more general parent (for example an
 * implementation-specific code refining a standard one);
 * {@link #getParentException()} walks up to it.
 * <p>
 * Two exceptions are equal if they are of the same class and have the same
 * code, so a raised instance equals the template it came from.
 * <p>
 * Errors are XQJ exceptions, so that entity resolvers and other XQJ
 * callbacks can throw them through; the vendor code is the serialized code.
 */
public abstract class XQueryException extends XQException
{
  private static final long serialVersionUID = 3059405338815880186L;

  /** Namespace of the standard error codes. */
  public static final Namespace ERR_NS = Namespace.ERR;

  /** Namespace of the processor's own error codes. */
  public static final Namespace ORA_ERR_NS = Namespace.ORA_ERR;

  /** Package of the message bundles, one per exception class. */
  private static final String BUNDLE_PACKAGE = "oracle.xml.xquery.exceptions.";

  /** Placeholders a message may have beyond the arguments given ({0} to {4}). */
  private static final int MAX_PLACEHOLDERS = 5;

  private static final String NO_MESSAGE = "<no message found>";

  /** the more general error this one refines, or null */
  protected final XQueryException m_parent;

  private final QNameToken m_qname;

  /** the formatted message without code and location (null for templates) */
  private final String m_mainMessage;

  private XQuerySourceLocation m_sourceLocation;

  /** any object the raiser attaches for the handler (a tree node, an error record) */
  private transient Object m_attachment;

  /**
   * Creates a template.
   */
  protected XQueryException(QNameToken qname, XQueryException parent)
  {
    // A template has no message and no location. getMessage looks its message up whenever it is
    // asked for.
    this(qname, null, parent, null);
  }

  /**
   * Creates an instance with its message and location.
   */
  protected XQueryException(QNameToken qname, String mainMessage,
    XQueryException parent, XQuerySourceLocation location)
  {
    // The serialized code becomes the XQJ vendor code.
    super(mainMessage, qname.serialize());
    m_qname = qname;
    m_mainMessage = mainMessage;
    m_parent = parent;
    m_sourceLocation = location;
  }

  /**
   * Builds the instance to throw from this template; subclasses return their
   * own type and pass on the template's parent.
   */
  protected abstract XQueryException create(QNameToken qname, String message,
    XQuerySourceLocation location);

  /**
   * Returns a new instance of this error with the message formatted from the
   * given arguments.
   */
  public XQueryException create(Object... args)
  {
    return create((XQuerySourceLocation)null, (Throwable)null, args);
  }

  /**
   * Returns a new instance of this error caused by the given throwable.
   */
  public XQueryException create(Throwable cause, Object... args)
  {
    return create((XQuerySourceLocation)null, cause, args);
  }

  /**
   * Returns a new instance of this error at the given location.
   */
  public XQueryException create(XQuerySourceLocation location, Object... args)
  {
    return create(location, (Throwable)null, args);
  }

  /**
   * Returns a new instance of this error at the given location, caused by the
   * given throwable, with the message formatted from the given arguments.
   */
  public XQueryException create(XQuerySourceLocation location,
    Throwable cause, Object... args)
  {
    // A new instance on every call leaves the shared template unchanged, including any location
    // set later.
    XQueryException e = create(m_qname, formatMessage(args), location);
    if (cause != null)
    {
      e.initCause(cause);
    }
    return e;
  }

  /**
   * Looks up the message of this code (or, if it has none, of the nearest
   * parent that has one) and fills in the arguments; placeholders without an
   * argument are left empty. Without any message the arguments alone are
   * shown.
   */
  private String formatMessage(Object[] args)
  {
    if (args == null)
    {
      // getMessage passes null for templates; it is treated as no arguments.
      args = new Object[0];
    }
    // Walks up the parent chain until some code has a message in its bundle.
    for (XQueryException e = this; e != null; e = e.m_parent)
    {
      ResourceBundle rb = e.getMessageBundle();
      if (rb != null && rb.containsKey(e.m_qname.serialize()))
      {
        String pattern = rb.getString(e.m_qname.serialize());
        // Padding to at least five arguments with empty strings makes unfilled placeholders print
        // nothing. For example, a pattern using {0} and {1} with one argument prints "" for {1}
        // instead of the literal "{1}".
        Object[] padded = new Object[Math.max(args.length, MAX_PLACEHOLDERS)];
        java.util.Arrays.fill(padded, "");
        System.arraycopy(args, 0, padded, 0, args.length);
        // trim removes the blanks that empty placeholders leave at either end.
        return MessageFormat.format(pattern, padded).trim();
      }
    }
    // With two arguments a and b this yields "<no message found> <a> <b>".
    StringBuilder buf = new StringBuilder(NO_MESSAGE);
    for (int i = 0; i < args.length; i++)
    {
      buf.append(" <{").append(i).append("}>");
    }
    return MessageFormat.format(buf.toString(), args);
  }

  /**
   * Returns the bundle with the messages of this error: the bundle named
   * after its class (for example XQueryStaticExceptionMessages in this
   * package) or, if there is none, after the nearest superclass that has one.
   * Returns null if no class has a bundle.
   */
  protected ResourceBundle getMessageBundle()
  {
    // Each class without a bundle costs a failed lookup, up to the first superclass that has one.
    for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass())
    {
      try
      {
        // getBundle throws MissingResourceException when no bundle of that name exists.
        return ResourceBundle.getBundle(BUNDLE_PACKAGE + c.getSimpleName() + "Messages");
      }
      catch (MissingResourceException e)
      {
        // try the superclass
      }
    }
    return null;
  }

  /** Returns the error code. */
  public QNameToken getQName()
  {
    return m_qname;
  }

  /** Returns the more general error this one refines, or null. */
  public XQueryException getParentException()
  {
    return m_parent;
  }

  /** Returns the message without code and location. */
  public String getMainMessage()
  {
    return m_mainMessage;
  }

  /**
   * Returns the full text: location (if known), code and message, for example
   * "file:/q.xq:3:7: err:XPST0003: syntax error at 'return'".
   */
  @Override
  public String getMessage()
  {
    StringBuilder sb = new StringBuilder();
    if (m_sourceLocation != null)
    {
      sb.append(m_sourceLocation.toString(": "));
    }
    sb.append(m_qname.serialize());
    // The parent code follows in brackets, e.g. "file:/q.xq:3:7: <code> [<parent code>]:
    // <message>".
    if (m_parent != null)
    {
      sb.append(" [").append(m_parent.getQName().serialize()).append(']');
    }
    // a template thrown as is (a statement's timeout reason) has its message looked up
    sb.append(": ").append(m_mainMessage != null ? m_mainMessage : formatMessage(null));
    return sb.toString();
  }

  public XQuerySourceLocation getSourceLocation()
  {
    return m_sourceLocation;
  }

  public void setSourceLocation(XQuerySourceLocation location)
  {
    m_sourceLocation = location;
  }

  public Object getAttachment()
  {
    return m_attachment;
  }

  public void setAttachment(Object attachment)
  {
    m_attachment = attachment;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // The classes must match exactly, so the same code in two exception classes does not count as
    // equal.
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    return m_qname.equals(((XQueryException)obj).m_qname);
  }

  @Override
  public int hashCode()
  {
    // Depends on the code alone, like equals.
    return m_qname.hashCode() + 2;
  }
}
