/*
 * A shared base for element and attribute node types, holding a name test, a global flag and a
 * content specifier. The effective type is the specifier's effective type as a tree. Equality
 * compares class, name and specifier. hashCode runs a recursive visitor once and caches the result
 * in m_hashCode.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;

public abstract class XQueryTypeElementOrAttributeNode extends XQueryTypeNodeNode {
  @Override
  public final XQueryTypeNode effectiveTypeNode() {
    return m_specifier.effectiveType().asTree();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (o == null || o.getClass() != getClass())
      return false;
    XQueryTypeElementOrAttributeNode e = (XQueryTypeElementOrAttributeNode) o;
    return (m_name == null ? e.m_name == null : m_name.equals(e.m_name))
           && m_specifier.equals(e.m_specifier);
  }


  @Override
  public final int hashCode() {
    try {
      // 0 means not yet computed. A NullPointerException raised while visiting is rethrown as an
      // IllegalStateException that includes the element name.
      if (m_hashCode == 0) {
        RecursiveHashCodeVisitor hv = new RecursiveHashCodeVisitor();
        visit(hv, 0);
        m_hashCode = hv.getHashCode();
      }
      return m_hashCode;
    }
    catch (NullPointerException nulle) {
      throw new IllegalStateException("ELEMENT NAME: " + m_name, nulle);
    }
  }


  final int nonRecursiveHashCode() {
    // This hash covers this node alone, without descending into content; a null name contributes 0
    // + 1, giving super.hashCode() ^ 1.
    return super.hashCode() ^ ((m_name != null ? m_name.hashCode() : 0) + 1);
  }

  public final boolean isGlobal() {
    return m_isGlobal;
  }

  @Override
  public final NameTest nameTest() {
    return m_name;
  }

  public final XQueryTypeSpecifier specifier() {
    return m_specifier;
  }

  @Override
  public abstract XQueryTypeNode visit(Visitor v, int flags);

  @Override
  boolean clearToString() {
    if (super.clearToString()) {
      m_specifier.clearToString();
      return true;
    }
    return false;
  }


  protected XQueryTypeElementOrAttributeNode(NameTest name, boolean global,
                                             XQueryTypeSpecifier specifier) {
    m_isGlobal = global;
    m_name     = name;
    m_specifier = specifier;
  }

  protected final boolean m_isGlobal;
  protected final NameTest m_name;
  protected final XQueryTypeSpecifier m_specifier;
  private int m_hashCode;
}
