package oracle.xml.xquery.exceptions;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * Errors raised while serializing a result sequence.
 */
public final class XQuerySerializationException extends XQueryException
{
  private static final long serialVersionUID = 91144559957102501L;

  /** the sequence holds an attribute or namespace node, which cannot be serialized */
  public static final XQuerySerializationException BAD_INPUT_SEQ_TO_SERIALIZER =
    new XQuerySerializationException(ERR_NS.createQName("SENR0001"));

  /** a character cannot be written in the output encoding */
  public static final XQuerySerializationException CAN_NOT_ENCODE =
    new XQuerySerializationException(ERR_NS.createQName("SERE0008"));

  /** the serialization parameters do not fit the instance (for example a doctype with several top-level elements) */
  public static final XQuerySerializationException BAD_PARAMETERS_FOR_INSTANCE =
    new XQuerySerializationException(ERR_NS.createQName("SEPM0004"));

  /** a binary output method was asked for character output */
  public static final XQuerySerializationException BINARY_METHOD_TO_CHARACTERS =
    new XQuerySerializationException(ORA_ERR_NS.createQName("SER0001"));

  /**
   * The instance gets the template's parent, so raised errors keep the chain that formatMessage
   * walks for a message.
   */
  @Override
  protected XQueryException create(QNameToken qname, String message,
    XQuerySourceLocation location)
  {
    return new XQuerySerializationException(qname, message, m_parent, location);
  }

  /**
   * A template with no parent; the constants here use either the standard or the processor's own
   * namespace.
   */
  private XQuerySerializationException(QNameToken qname)
  {
    super(qname, null);
  }

  /**
   * A template that refines the given parent code.
   */
  private XQuerySerializationException(QNameToken qname, XQueryException parent)
  {
    super(qname, parent);
  }

  /**
   * Used only by create, for raised instances.
   */
  private XQuerySerializationException(QNameToken qname, String message,
    XQueryException parent, XQuerySourceLocation location)
  {
    super(qname, message, parent, location);
  }
}
