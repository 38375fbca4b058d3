/*
 * Models an attribute type as a name test plus a value specifier. Construction through of() folds
 * an impossible value type into NONE, and visiting and intersection both build their results
 * through of(), so a changed or intersected attribute can collapse to NONE too.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;

/**
 * An attribute type: a name test and the type of the attribute's value.
 */
public final class XQueryTypeAttributeNode extends XQueryTypeElementOrAttributeNode {
  @Override
  public short kind() { return Kind.ATTRIBUTE; }

  /** An attribute whose value type is NONE cannot occur, so it is NONE. */
  public static XQueryTypeNode of(NameTest name, boolean global, XQueryTypeSpecifier specifier) {
    if (specifier.equals(XQueryType.NONE)) {
      return NONE;
    }
    return new XQueryTypeAttributeNode(name, global, specifier);
  }

  @Override
  public XQueryTypeNode visit(Visitor v, int flags) {
    XQueryTypeNode res = v.visit(this, flags);
    // If the visitor declines to enter the node, its own result is returned and the specifier is
    // not visited; recurseBegin and recurseEnd bracket the descent, which runs one level deeper.
    if (v.stop() || !v.recurseBegin(this)) {
      return res;
    }
    XQueryTypeSpecifier st = m_specifier.visit(v, flags + 1);
    v.recurseEnd(this);
    if (v.stop()) {
      return this;
    }
    // A new node is built only when the visitor creates trees and the specifier actually changed.
    if (v.create() && st != m_specifier) {
      return of(m_name, m_isGlobal, st);
    }
    return this;
  }

  XQueryTypeAttributeNode(NameTest name, boolean global, XQueryTypeSpecifier specifier) {
    super(name, global, specifier);
  }

  @Override
  XQueryTypeNode intersectNode(XQueryTypeNode t) {
    XQueryTypeNode res = super.intersectNode(t);
    if (res != null) {
      return res;
    }
    if (t.kind() != Kind.ATTRIBUTE) {
      return null;
    }
    XQueryTypeAttributeNode a = (XQueryTypeAttributeNode) t;
    // Both the names and the contents must overlap; if either intersection is empty the attributes
    // share no instance and null is returned. The result keeps this node's global flag.
    NameTest name = m_name.intersect(a.m_name);
    if (name == null) {
      return null;
    }
    XQueryTypeSpecifier content = m_specifier.intersect(a.m_specifier);
    if (content == null) {
      return null;
    }
    return of(name, m_isGlobal, content);
  }

  @Override
  boolean isSubtypeOf(XQueryTypeNode t) {
    if (super.isSubtypeOf(t) || t == ANYATTRIBUTE) {
      return true;
    }
    if (!(t instanceof XQueryTypeAttributeNode)) {
      return false;
    }
    XQueryTypeAttributeNode a = (XQueryTypeAttributeNode) t;
    // Needs a narrower-or-equal name test and a value type contained in the other's.
    return m_name.isSubnameOf(a.m_name) && m_specifier.isSubtypeOf(a.m_specifier);
  }

  @Override
  XQueryTypeNode parentNode() {
    // An attribute may have an element parent or no parent at all.
    return XQueryTypeAltNode.of(ANYELEMENT, EMPTY_SEQ);
  }

  @Override
  String toString(boolean wildcardSpecial) {
    if (m_toString != null) {
      return m_toString;
    }
    return "attribute" + (m_name != null ? " " + m_name.toString() : "")
        + (m_specifier != null ? " " + m_specifier.toString() : "");
  }

  @Override
  void toXMLSchema(XMLSchemaGenerator g, int flags) throws XQueryException {
    g.addBeginElement(XMLSchemaGenerator.ATTRIBUTE_ELEMENT, 0);
    g.addNameAttribute(m_name.asQName());
    m_specifier.toXMLSchema(g);
    g.addEndElement();
  }

  /**
   * The parent of an attribute or processing instruction as far as it is known when this class
   * is initialized (during the initialization of XQueryTypeNode, before ANYELEMENT is set).
   */
  static final XQueryTypeNode m_parent = XQueryTypeAltNode.of(ANYELEMENT, EMPTY_SEQ);
}
