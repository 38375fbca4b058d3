/*
 * Singleton type node printed as "none"; it is a subtype of every type node and counts as a
 * singleton.
 */
package oracle.xml.xquery.types;

import java.io.Serializable;

public final class  XQueryTypeNoneNode extends XQueryTypeNode implements Serializable { 
  // version number
  private static final long serialVersionUID = -3484427887994267588L;

  @Override public short kind() { return XQueryTypeNode.Kind.NONE; }
  
  @Override
  public XQueryTypeNode primeTypeNode() {
    return XQueryTypeNode.NONE;
  }

  public String toString() {
    return "none";
  }
  
  XQueryTypeNoneNode() {}

  @Override
  boolean isSingleton() { return true; }

  @Override
  boolean isSubtypeOf(XQueryTypeNode two) { return true; }

  private Object readResolve() {
    // Deserialization yields the shared NONE instance, which keeps identity checks valid.
    return XQueryTypeNode.NONE;
  }
}
