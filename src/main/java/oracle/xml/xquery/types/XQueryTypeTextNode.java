package oracle.xml.xquery.types;

import java.io.Serializable;

/**
 * The text node type; there is one instance, XQueryTypeNode.TEXT.
 */
public final class XQueryTypeTextNode extends XQueryTypeNodeNode implements Serializable {
  private static final long serialVersionUID = 31051464722465L;

  @Override public short kind() { return Kind.TEXT; }

  @Override
  public String toString() { return "text()"; }

  XQueryTypeTextNode() {}

  @Override
  boolean isSingleton() { return true; }

  @Override
  XQueryTypeNode parentNode() {
    // A text node lies in an element or a document, or has no parent: ((element | document) | ()).
    return XQueryTypeAltNode.of(XQueryTypeAltNode.of(ANYELEMENT, DOCUMENT), EMPTY_SEQ);
  }

  /**
   * Deserialization returns the shared instance, so identity comparisons against it keep
   * working.
   */
  private Object readResolve() {
    return XQueryTypeNode.TEXT;
  }
}
