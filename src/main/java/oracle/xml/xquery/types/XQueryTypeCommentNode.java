package oracle.xml.xquery.types;

import java.io.Serializable;

/**
 * The comment node type; there is one instance, XQueryTypeNode.COMMENT.
 */
public final class XQueryTypeCommentNode extends XQueryTypeNodeNode implements Serializable {
  private static final long serialVersionUID = 15197580224917L;

  @Override public short kind() { return Kind.COMMENT; }

  @Override
  public String toString() { return "comment()"; }

  XQueryTypeCommentNode() {}

  @Override
  boolean isSingleton() { return true; }

  @Override
  XQueryTypeNode parentNode() {
    // A comment lies in an element or a document, or has no parent: ((element | document) | ()).
    return XQueryTypeAltNode.of(XQueryTypeAltNode.of(ANYELEMENT, DOCUMENT), EMPTY_SEQ);
  }

  /**
   * Deserialization returns the shared instance, so identity comparisons against it keep
   * working.
   */
  private Object readResolve() {
    return XQueryTypeNode.COMMENT;
  }
}
