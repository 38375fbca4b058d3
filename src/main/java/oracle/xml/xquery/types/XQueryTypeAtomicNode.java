/*
 * Represents each built-in atomic type by one shared node held in a static map, so identity and
 * equals agree. Subtype, cast and promotion questions go to the atomic type itself, after
 * alternation and schema simple-type targets are split or resolved here.
 */
package oracle.xml.xquery.types;

import java.util.HashMap;
import java.util.Map;

/**
 * A built-in atomic type as a type node; there is one node per atomic type, so nodes can be
 * compared by identity.
 */
public final class XQueryTypeAtomicNode extends XQueryTypeNode {
  public short kind() { return Kind.ATOMIC; }

  public static XQueryTypeAtomicNode of(XQueryAtomicType type) {
    if (type == null) { throw new IllegalArgumentException(); }
    // The lock covers both the lookup and the insert, so two threads asking for the same type
    // cannot each build a node in the plain HashMap.
    synchronized (s_nodes) {
      XQueryTypeAtomicNode node = s_nodes.get(type);
      if (node == null) {
        node = new XQueryTypeAtomicNode(type);
        s_nodes.put(type, node);
      }
      return node;
    }
  }

  @Override
  public XQueryAtomicType atomicType() { return m_type; }

  public XQueryAtomicType primitiveType() { return m_type.primitiveType(); }

  public XQueryAtomicType superType() { return m_type.superType(); }

  @Override
  public boolean isAtomicSimple() { return true; }

  @Override
  public oracle.xml.xquery.tokens.QNameToken name() { return m_type.name(); }

  @Override
  public boolean equals(Object o) {
    // Because of() hands out one node per type, comparing the types by identity matches comparing
    // the nodes.
    return o == this ||
      (o instanceof XQueryTypeAtomicNode && ((XQueryTypeAtomicNode)o).m_type == m_type);
  }

  @Override
  public int hashCode() {
    return m_type.hashCode();
  }

  @Override
  public String toString() {
    return m_toString != null ? m_toString : m_type.toString();
  }

  @Override
  boolean isSingleton() { return true; }

  @Override
  boolean isSubtypeOf(XQueryTypeNode t) {
    if (super.isSubtypeOf(t)) { return true; }
    if (t instanceof XQueryTypeAtomicNode) {
      return m_type.isSubtypeOf(((XQueryTypeAtomicNode)t).m_type);
    }
    // Being below either operand is enough; an operand that is itself an alternation is split
    // again by the recursive call, so (A|(B|C)) is tried against A, B and C.
    if (t.kind() == Kind.ALT) {
      XQueryTypeAltNode alt = (XQueryTypeAltNode)t;
      return isSubtypeOf(alt.first()) || isSubtypeOf(alt.second());
    }
    return false;
  }

  /**
   * Strings (and their subtypes) and untyped atomic values cast to any type through their
   * lexical form; other atomic types by the casting table; to a schema simple type as to its
   * base type.
   */
  @Override
  boolean isCastableTo(XQueryTypeNode to) {
    if (super.isCastableTo(to)) {
      return true;
    }
    if (m_type.isSubtypeOf(XQueryAtomicType.STRING) || m_type == XQueryAtomicType.UNTYPEDATOMIC) {
      return to.kind() == Kind.ATOMIC || to.kind() == Kind.SIMPLE;
    }
    if (to instanceof XQueryTypeAtomicNode) {
      return m_type.isCastableTo(((XQueryTypeAtomicNode)to).m_type);
    }
    // A schema simple type is resolved to its base type tree and retried, so casting xs:integer to
    // a type restricted from xs:decimal asks whether xs:integer casts to xs:decimal.
    if (to.kind() == Kind.SIMPLE) {
      return isCastableTo(to.effectiveTypeNode());
    }
    return false;
  }

  @Override
  boolean isPromotableTo(XQueryTypeNode to, boolean query) {
    // Promotion is only defined between atomic types; any other target gives false.
    return to instanceof XQueryTypeAtomicNode &&
      m_type.isPromotableTo(((XQueryTypeAtomicNode)to).m_type, query);
  }

  @Override
  void toXMLSchema(XMLSchemaGenerator g, int flags) {
    m_type.toXMLSchema(g, flags);
  }

  private XQueryTypeAtomicNode(XQueryAtomicType type) {
    m_type = type;
  }

  private final XQueryAtomicType m_type;

  private static final Map<XQueryAtomicType, XQueryTypeAtomicNode> s_nodes =
    new HashMap<XQueryAtomicType, XQueryTypeAtomicNode>();
}
