package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Any number of items of a type: T*.
 */
public final class XQueryTypeStarNode extends XQueryTypeNonLeafNode {
  public short kind() { return Kind.STAR; }

  /**
   * The star of null (no edge), of the empty sequence or of NONE is the empty sequence; a star of
   * a star, of T? or of T+ is the star of T.
   */
  public static XQueryTypeNode of(XQueryTypeNode node) {
    if (node == null || node == XQueryTypeNode.EMPTY_SEQ || node == XQueryTypeNode.NONE) {
      return XQueryTypeNode.EMPTY_SEQ;
    }
    // A star is already in starred form: T** is T*.
    if (node instanceof XQueryTypeStarNode) { return node; }
    XQueryTypeNode item = node.questionTypeNode();
    if (item == null) { item = node.plusTypeNode(); }
    // A plain T? or T+ is starred through its item: (T?)* and (T+)* both become T*. The item !=
    // node test stops a node that is its own item form from recursing forever.
    if (item != null && item != node) { return of(item); }
    return new XQueryTypeStarNode(node);
  }

  @Override
  public XQueryTypeNode starTypeNode() { return m_node; }

  @Override
  public int quantifier() { return QUANT_STAR; }

  @Override
  public XQueryTypeNode primeTypeNode() { return m_node.primeTypeNode(); }

  @Override
  public boolean equals(Object o) {
    if (o == this) { return true; }
    if (o == null || o.getClass() != getClass()) { return false; }
    return m_node.equals(((XQueryTypeStarNode)o).m_node);
  }

  @Override
  public XQueryTypeNode visit(Visitor visitor, int flags) {
    XQueryTypeNode res = visitor.visit(this, flags);
    if (visitor.stop()) { return res; }
    XQueryTypeNode n = m_node.visit(visitor, flags);
    if (visitor.stop()) { return n; }
    // A child mapped to null becomes the empty sequence, and of turns that into the empty sequence
    // too.
    return (visitor.create() && n != m_node) ?
      of(n != null ? n : XQueryTypeNode.EMPTY_SEQ) : this;
  }

  @Override
  boolean clearToString() {
    boolean c = m_node.clearToString();
    // The child is cleared before the OR, so it is cleared even when this node held no cached
    // string.
    return super.clearToString() | c;
  }

  @Override
  boolean isCastableTo(XQueryTypeNode to) {
    // Castability depends only on the item type, not on how many items there are.
    return m_node.isCastableTo(to);
  }

  String toString(boolean serializing) {
    if (m_toString != null) { return m_toString; }
    return m_node.toString(serializing) + '*';
  }

  void toXMLSchema(XMLSchemaGenerator schema, int flags) throws XQueryException {
    // a repeated item: minOccurs="0" maxOccurs="unbounded"
    m_node.toXMLSchema(schema, flags | XMLSchemaGenerator.BIT_STAR);
  }

  private XQueryTypeStarNode(XQueryTypeNode node) {
    m_node = node;
  }

  private final XQueryTypeNode m_node;
}
