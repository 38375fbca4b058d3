package oracle.xml.xquery.types;

import java.io.Serializable;

/**
 * Singleton type node for namespace nodes, printed as "namespace".
 */
public final class  XQueryTypeNamespaceNode extends XQueryTypeNodeNode implements Serializable {
  // version number
  private static final long serialVersionUID = 8791566977324690114L;

  
  @Override public short kind() { return XQueryTypeNode.Kind.NAMESPACE; }
  
  @Override
  public String toString() { return "namespace"; }

  XQueryTypeNamespaceNode() {}

  private Object readResolve() {
    // Deserialization returns the shared NAMESPACE instance, so identity comparisons against it
    // still hold.
    return XQueryTypeNode.NAMESPACE;
  }
}
