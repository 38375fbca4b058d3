package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A named complex type of a schema: its content is given by a derivation (by extension or by
 * restriction) from a base type. It is a subtype of the types it is derived from.
 */
public final class XQueryTypeComplexNode extends XQueryTypeNamedNode {
  public short kind() { return Kind.COMPLEX; }

  public static XQueryTypeComplexNode of(QNameToken name, boolean global,
                                         XQueryTypeDerivation derivation) {
    return new XQueryTypeComplexNode(name, global, derivation);
  }

  public XQueryTypeDerivation derivation() { return m_derivation; }

  /** The content type. */
  public XQueryType effectiveType() { return m_derivation.effectiveType(); }

  @Override
  public XQueryTypeNode effectiveTypeNode() { return effectiveType().asTree(); }

  @Override
  public boolean isMixed() { return m_derivation.isMixed(); }

  /**
   * True when t is this type, xs:anyType, or a type this one is derived from through its chain
   * of base types.
   */
  public boolean isDerivedFrom(XQueryTypeNode t) {
    // The check tries identity, then equality, then xs:anyType, which every complex type derives
    // from.
    if (t == this || equals(t) || t == ANYTYPE) { return true; }
    XQueryType base = m_derivation.derivationType();
    // The base chain must have no cycle, or this loop does not end.
    while (base != null) {
      XQueryTypeNode b = base.asTree();
      if (b == t || b.equals(t)) { return true; }
      // Only named types expose a further base, so the walk ends false at any other base.
      if (!(b instanceof XQueryTypeNamedNode)) { return false; }
      base = ((XQueryTypeNamedNode)b).baseType();
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) { return true; }
    if (!(o instanceof XQueryTypeComplexNode)) { return false; }
    XQueryTypeComplexNode other = (XQueryTypeComplexNode)o;
    // Equality uses name and derivation. The global flag takes no part.
    return name().equals(other.name()) && m_derivation.equals(other.m_derivation);
  }

  @Override
  public XQueryTypeNode visit(Visitor v, int flags) {
    XQueryTypeNode res = v.visit(this, flags);
    if (v.stop() || !v.recurseBegin(this)) { return res; }
    XQueryTypeSpecifier d = m_derivation.visit(v, flags + 1);
    v.recurseEnd(this);
    if (v.stop()) { return this; }
    // A new node is built only if the visitor returned a derivation. Any other specifier keeps
    // this node.
    if (v.create() && d != m_derivation && d instanceof XQueryTypeDerivation) {
      return of(name(), m_isGlobal, (XQueryTypeDerivation)d);
    }
    return this;
  }

  /** The base type; xs:anyType when the derivation names none. */
  XQueryType baseType() {
    XQueryType base = m_derivation.derivationType();
    // A derivation that names no base is treated as derived from xs:anyType, so isDerivedFrom
    // walks on to it.
    return base != null ? base : XQueryType.ANYTYPE;
  }

  @Override
  XQueryTypeNode childNode() { return effectiveTypeNode(); }

  @Override
  boolean isSubtypeOf(XQueryTypeNode t) {
    return super.isSubtypeOf(t) || isDerivedFrom(t);
  }

  String toString(boolean serializing) {
    if (m_toString != null) { return m_toString; }
    return name().canonicalString();
  }

  void toXMLSchema(XMLSchemaGenerator schema, int flags) throws XQueryException {
    schema.addBeginElement(XMLSchemaGenerator.COMPLEXTYPE_ELEMENT, flags);
    // Mixed content is written as an attribute of complexType, before the derivation's content.
    if (isMixed()) {
      schema.addBooleanAttribute(XMLSchemaGenerator.MIXED_ATTRIBUTE);
    }
    m_derivation.toXMLSchema(schema);
    schema.addEndElement();
  }

  private XQueryTypeComplexNode(QNameToken name, boolean global, XQueryTypeDerivation derivation) {
    super(name, global);
    m_derivation = derivation;
  }

  private final XQueryTypeDerivation m_derivation;
}
