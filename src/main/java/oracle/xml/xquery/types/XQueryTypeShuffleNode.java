/*
 * Builds and compares interleavings of two types. of() simplifies away empty and impossible
 * operands, visit rebuilds through of() when a child changes, and equals treats (A&B) and (B&A) as
 * the same.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * The shuffle (interleave, xs:all) of two types: the items of both in any order.
 */
public final class XQueryTypeShuffleNode extends XQueryTypeBinaryNode {
  public short kind() { return Kind.SHUFFLE; }

  /** Null gives null, NONE gives NONE, and an empty operand drops out. */
  public static XQueryTypeNode of(XQueryTypeNode left, XQueryTypeNode right) {
    // Unlike the alternation, a missing operand makes the whole shuffle missing instead of
    // dropping out.
    if (left == null || right == null)   { return null; }
    if (left == XQueryTypeNode.NONE || right == XQueryTypeNode.NONE) { return XQueryTypeNode.NONE; }
    if (left == XQueryTypeNode.EMPTY_SEQ)  { return right; }
    if (right == XQueryTypeNode.EMPTY_SEQ) { return left; }

    return new XQueryTypeShuffleNode(left, right);
  }

  @Override
  public XQueryTypeNode visit(Visitor visitor, int flags) {
    XQueryTypeNode res = visitor.visit(this, flags);
    if (visitor.stop()) { return res; }
    XQueryTypeNode n1 = m_n1.visit(visitor, flags);
    if (visitor.stop()) { return n1; }
    XQueryTypeNode n2 = m_n2.visit(visitor, flags);
    if (visitor.stop()) { return n2; }
    // A child the visitor maps to null becomes the empty sequence, so it drops out: mapping the
    // second operand to null turns (A&B) into A.
    return (visitor.create() && (n1 != m_n1 || n2 != m_n2)) ?
      of(n1 != null ? n1 : XQueryTypeNode.EMPTY_SEQ,
         n2 != null ? n2 : XQueryTypeNode.EMPTY_SEQ) :
      this;
  }

  /** Shuffles are compared structurally, regardless of the order of their operands. */
  @Override
  public boolean equals(Object o) {
    if (super.equals(o)) { return true; }
    if (!(o instanceof XQueryTypeShuffleNode)) { return false; }
    XQueryTypeShuffleNode other = (XQueryTypeShuffleNode)o;
    // Covers the swapped order; the same order was already checked by the superclass comparison.
    return m_n1.equals(other.m_n2) && m_n2.equals(other.m_n1);
  }

  String toString(boolean serializing) {
    if (m_toString != null) { return m_toString; }
    return "(" + m_n1.toString(serializing) + "&" + m_n2.toString(serializing) + ")";
  }

  void toXMLSchema(XMLSchemaGenerator schema, int flags) throws XQueryException {
    // Both operands go inside one xs:all element with no occurrence flags of their own.
    schema.addBeginElement(XMLSchemaGenerator.ALL_ELEMENT, flags);
    m_n1.toXMLSchema(schema, 0);
    m_n2.toXMLSchema(schema, 0);
    schema.addEndElement();
  }

  private XQueryTypeShuffleNode(XQueryTypeNode n1, XQueryTypeNode n2) {
    super(n1, n2);
  }
}
