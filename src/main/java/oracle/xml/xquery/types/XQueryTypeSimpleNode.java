/*
 * Represents a schema simple type by its name, variety and base type, and reduces most questions
 * to that base type. Subtyping and casting defer to the base type's tree, visiting descends into
 * it and builds a new node around a changed base, and schema output picks list, union or
 * restriction markup by variety.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A named simple type of a schema: an atomic type restricted from its base type, a list (whose
 * base type is the item type with '*') or a union (whose base type is the alternation of the
 * members). Its values are those of the base type.
 */
public final class XQueryTypeSimpleNode extends XQueryTypeNamedNode {

  public static enum Variety { ATOMIC, LIST, UNION }

  public short kind() { return Kind.SIMPLE; }

  public static XQueryTypeSimpleNode of(QNameToken name, boolean global, XQueryType baseType,
                                        Variety variety) {
    return new XQueryTypeSimpleNode(name, global, baseType, variety);
  }

  public Variety getVariety() { return m_variety; }

  @Override
  public XQueryTypeNode effectiveTypeNode() { return m_baseType.asTree(); }

  @Override
  public boolean isAtomicSimple() { return m_variety == Variety.ATOMIC; }

  @Override
  public XQueryAtomicType atomicType() {
    // Lists and unions have no single atomic type, so they report null.
    return m_variety == Variety.ATOMIC ? effectiveTypeNode().atomicType() : null;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) { return true; }
    if (!(o instanceof XQueryTypeSimpleNode)) { return false; }
    XQueryTypeSimpleNode other = (XQueryTypeSimpleNode)o;
    // Equal only when name, variety and base type all agree.
    return name().equals(other.name()) && m_variety == other.m_variety &&
      m_baseType.equals(other.m_baseType);
  }

  @Override
  public XQueryTypeNode visit(Visitor v, int flags) {
    XQueryTypeNode res = v.visit(this, flags);
    if (v.stop() || !v.recurseBegin(this)) { return res; }
    XQueryTypeNode base = m_baseType.asTree();
    XQueryTypeNode nb = base.visit(v, flags + 1);
    v.recurseEnd(this);
    if (v.stop()) { return this; }
    // The new base keeps the lossy flag and cache of the old one, so only its structure changes.
    if (v.create() && nb != base) {
      return of(name(), m_isGlobal, XQueryType.of(nb, m_baseType.isLossy(), m_baseType.cache()),
                m_variety);
    }
    return this;
  }

  XQueryType baseType() { return m_baseType; }

  @Override
  boolean isSubtypeOf(XQueryTypeNode t) {
    // List and union types are subtypes only of themselves and of what the superclass test
    // accepts; their base type is not consulted here.
    if (super.isSubtypeOf(t) || equals(t)) { return true; }
    // a restriction is a subtype of the types its base type is a subtype of
    return m_variety == Variety.ATOMIC && effectiveTypeNode().isSubtypeOf(t);
  }

  @Override
  boolean isCastableTo(XQueryTypeNode to) {
    // Casting goes through the base: if the base type tree can be cast to the target, so can this
    // type.
    return equals(to) || effectiveTypeNode().isCastableTo(to);
  }

  String toString(boolean serializing) {
    if (m_toString != null) { return m_toString; }
    return name().canonicalString();
  }

  void toXMLSchema(XMLSchemaGenerator schema, int flags) throws XQueryException {
    schema.addBeginElement(XMLSchemaGenerator.SIMPLETYPE_ELEMENT, flags);
    switch (m_variety) {
    case LIST:
      schema.addBeginElement(XMLSchemaGenerator.LIST_ELEMENT, 0);
      // A list's base is its item type with a star, so the star's operand supplies the itemType
      // name.
      schema.addAttribute(XMLSchemaGenerator.ITEMTYPE_ATTRIBUTE,
                          effectiveTypeNode().starTypeNode().getName());
      break;
    case UNION:
      schema.addBeginElement(XMLSchemaGenerator.UNION_ELEMENT, 0);
      // The visitor walks the base type tree to gather the value of the memberTypes attribute.
      XMLSchemaUnionMemberTypeVisitor members = new XMLSchemaUnionMemberTypeVisitor();
      effectiveTypeNode().visit(members);
      schema.addAttribute(XMLSchemaGenerator.MEMBERTYPES_ATTRIBUTE, members.memberTypes());
      break;
    default:
      schema.addBeginElement(XMLSchemaGenerator.RESTRICTION_ELEMENT, 0);
      schema.addAttribute(XMLSchemaGenerator.BASE_ATTRIBUTE, effectiveTypeNode().getName());
    }
    // The first end closes the list, union or restriction element; the second closes the
    // simpleType element.
    schema.addEndElement();
    schema.addEndElement();
  }

  private XQueryTypeSimpleNode(QNameToken name, boolean global, XQueryType baseType,
                               Variety variety) {
    super(name, global);
    m_baseType = baseType;
    m_variety = variety;
  }

  private final XQueryType m_baseType;
  private final Variety m_variety;
}
