/*
 * Processing-instruction type nodes filtered by a NameTest; equality, hashing, intersection and
 * subtyping all come down to that name test.
 */
package oracle.xml.xquery.types;

import java.io.Serializable;

import oracle.xml.xquery.compiler.NameTest;

public final class  XQueryTypePINode extends XQueryTypeNodeNode implements Serializable {
  // version number
  private static final long serialVersionUID = -2753653043674367445L;

  public short kind() { return XQueryTypeNode.Kind.PI; }
  
  public NameTest nameTest() { return m_name; }
  
  private final NameTest m_name;
  private int                 m_hashCode; // cache
  
  public static XQueryTypeNode of(NameTest name) {
    // Creates a new node on every call, so two nodes built from the same test are equal but not
    // identical.
    return new XQueryTypePINode(name);
  }
  
  //--------------------------------------------------------
  // Equality
  //--------------------------------------------------------
  public boolean equals(Object o) {
    if (o == this) { return true; }
    if (o == null || o.getClass() != this.getClass()) { return false; }
    XQueryTypePINode other = (XQueryTypePINode)o;

    return m_name.equals(other.m_name);
  }

  public int hashCode() {
    // Zero means not yet computed, so a hash that comes out zero is recomputed each time.
    if (m_hashCode == 0)
      m_hashCode = super.hashCode() ^ (m_name.hashCode() + 1);
    return m_hashCode;
  }
  
  //--------------------------------------------------------
  // Constructor and factory method
  //--------------------------------------------------------
  XQueryTypePINode(NameTest name) {
    m_name = name;
  }

  //--------------------------------------------------------
  // Recursive methods
  //--------------------------------------------------------
      XQueryTypeNode intersectNode(XQueryTypeNode node) {
    // The inherited rule is tried first; two PI nodes are intersected by name only when it finds
    // nothing.
    XQueryTypeNode res = super.intersectNode(node);
    if (res != null)                         { return res; }
    if (!(node instanceof XQueryTypePINode)) { return null; }
    XQueryTypePINode P1 = (XQueryTypePINode)node;

    final NameTest name1 = m_name.intersect(P1.m_name);
    if (name1 == null)           { return null; }
    // When the intersected name is one of the existing tests, the matching node is reused rather
    // than creating a new one.
    if (name1 == m_name)         { return this; }
    if (name1 == P1.m_name) { return node; }

    return of(name1);
  }

  @Override
  boolean isSubtypeOf(XQueryTypeNode node) {
    // ANYPI covers every processing instruction; otherwise this name test must be a subname of the
    // other node's test.
    if (super.isSubtypeOf(node) || node == XQueryTypeNode.ANYPI)         { return true; }
    if (!(node instanceof XQueryTypePINode)) { return false; }
    XQueryTypePINode P2 = (XQueryTypePINode)node;

    return m_name.isSubnameOf(P2.m_name);
  }

  @Override
  XQueryTypeNode parentNode() {
      // Uses the same parent value as attribute nodes.
      return XQueryTypeAttributeNode.m_parent;
  }

  String toString(boolean serializing) {
    StringBuilder buf = new StringBuilder();
    buf.append("processing-instruction(");

    // Without a local name the result is "processing-instruction()"; with target x it is
    // "processing-instruction(x)".
    if (m_name.getLocalNCName() != null)
      buf.append(m_name.getLocalNCName());

    buf.append(")");
    
    return buf.toString();
  }
}
