package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * The alternation (A | B) of two types; (A | ()) is A?.
 */
public final class XQueryTypeAltNode extends XQueryTypeBinaryNode {
  public short kind() { return Kind.ALT; }

  /**
   * A null operand stands for no alternative, so the other one is returned; NONE on one side
   * likewise gives the other side, and an operand given twice gives the operand itself.
   */
  public static XQueryTypeNode of(XQueryTypeNode left, XQueryTypeNode right) {
    if (left == null)                 { return right; }
    if (right == null)                { return left; }
    if (left == XQueryTypeNode.NONE)  { return right; }
    if (right == XQueryTypeNode.NONE) { return left; }
    // Operands are compared by identity only, so equal but distinct operands still make a new
    // node.
    if (left == right)                { return left; }

    return new XQueryTypeAltNode(left, right);
  }

  @Override
  public XQueryTypeNode questionTypeNode() {
    // (T | ()) and (() | T) both read as T?. An alternation of two non-empty types has no question
    // form, so null.
    if (m_n2 == XQueryTypeNode.EMPTY_SEQ) { return m_n1; }
    if (m_n1 == XQueryTypeNode.EMPTY_SEQ) { return m_n2; }
    return null;
  }

  @Override
  public XQueryTypeNode visit(Visitor visitor, int flags) {
    XQueryTypeNode res = visitor.visit(this, flags);
    if (visitor.stop()) { return res; }
    XQueryTypeNode n1 = m_n1.visit(visitor, flags);
    if (visitor.stop()) { return n1; }
    XQueryTypeNode n2 = m_n2.visit(visitor, flags);
    if (visitor.stop()) { return n2; }
    // a child that maps to null drops out of the alternation
    if (visitor.create() && (n1 != m_n1 || n2 != m_n2)) {
      // This is null only when both children mapped to null, and the node then stands for the
      // empty sequence.
      XQueryTypeNode r = of(n1, n2);
      return r != null ? r : XQueryTypeNode.EMPTY_SEQ;
    }
    return this;
  }

  @Override
  XQueryTypeNode intersectNode(XQueryTypeNode t) {
    XQueryTypeNode res = super.intersectNode(t);
    if (res != null) { return res; }
    // Intersection distributes over the operands: (A | B) ∩ T is (A ∩ T) | (B ∩ T). An operand
    // with no intersection (null) drops out through of.
    return of(m_n1.intersectNode(t), m_n2.intersectNode(t));
  }

  @Override
  boolean isCastableTo(XQueryTypeNode to) {
    // Every item the alternation allows must be castable, so both operands must be.
    return m_n1.isCastableTo(to) && m_n2.isCastableTo(to);
  }

  String toString(boolean serializing) {
    if (m_toString != null) { return m_toString; }
    XQueryTypeNode q = questionTypeNode();
    if (q != null) { return q.toString(serializing) + '?'; }
    return "(" + m_n1.toString(serializing) + "|" + m_n2.toString(serializing) + ")";
  }

  void toXMLSchema(XMLSchemaGenerator schema, int flags) throws XQueryException {
    XQueryTypeNode q = questionTypeNode();
    if (q != null) {
      // an optional item: minOccurs="0"
      q.toXMLSchema(schema, flags | XMLSchemaGenerator.BIT_EMPTY);
      return;
    }
    schema.addBeginElement(XMLSchemaGenerator.CHOICE_ELEMENT, flags);
    // The choice's occurrence flags went on the xs:choice element, so the alternatives get none.
    m_n1.toXMLSchema(schema, 0);
    m_n2.toXMLSchema(schema, 0);
    schema.addEndElement();
  }

  private XQueryTypeAltNode(XQueryTypeNode n1, XQueryTypeNode n2) {
    super(n1, n2);
  }
}
