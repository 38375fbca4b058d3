package oracle.xml.xquery.types;

/**
 * A type node with two operands: sequence, alternation or shuffle (interleave). The quantifier of
 * the node combines those of the operands (their sum for a sequence or a shuffle, their choice for
 * an alternation) and its prime type is the alternation of theirs.
 */
public abstract class XQueryTypeBinaryNode extends XQueryTypeNonLeafNode {

  public final XQueryTypeNode first() { return m_n1; }

  public final XQueryTypeNode second() { return m_n2; }

  @Override
  public boolean equals(Object o) {
    if (o == this) { return true; }
    // Classes must match exactly, so a sequence never equals an alternation with the same
    // operands. Operand order matters here.
    if (o == null || o.getClass() != getClass()) { return false; }
    XQueryTypeBinaryNode other = (XQueryTypeBinaryNode)o;
    return m_n1.equals(other.m_n1) && m_n2.equals(other.m_n2);
  }

  @Override
  public int quantifier() {
    int q1 = m_n1.quantifier(), q2 = m_n2.quantifier();
    // The operand quantifiers index the tables directly: choice for ALT, sum for sequences and
    // shuffles.
    return kind() == Kind.ALT ? m_quantChoice[q1][q2] : m_quantSum[q1][q2];
  }

  @Override
  public XQueryTypeNode primeTypeNode() {
    return XQueryTypeAltNode.of(m_n1.primeTypeNode(), m_n2.primeTypeNode());
  }

  /**
   * The element node that this node repeats or makes optional, when both operands are made of
   * that one element node only (as in (E, E*) or (E | ())); null otherwise.
   */
  public final XQueryTypeNode chainedElement() {
    XQueryTypeNode e1 = chainedElementOf(m_n1), e2 = chainedElementOf(m_n2);
    if (e1 == null || e2 == null) { return null; }
    // Empty on both sides has no element, so null. Empty on one side gives the other side's
    // element.
    if (e1 == EMPTY_SEQ) { return e2 == EMPTY_SEQ ? null : e2; }
    // Both sides must be the same node by identity to chain.
    if (e2 == EMPTY_SEQ || e1 == e2) { return e1; }
    return null;
  }

  // the element an operand is made of, EMPTY_SEQ for the empty sequence, null for anything else
  private static XQueryTypeNode chainedElementOf(XQueryTypeNode n) {
    if (n == EMPTY_SEQ || n.kind() == Kind.ELEMENT) { return n; }
    if (n.kind() == Kind.STAR) { return chainedElementOf(n.starTypeNode()); }
    // Shuffles never chain.
    if (n instanceof XQueryTypeBinaryNode && n.kind() != Kind.SHUFFLE) {
      return ((XQueryTypeBinaryNode)n).chainedElement();
    }
    return null;
  }

  @Override
  boolean clearToString() {
    // Both operands are cleared before the bitwise OR. A short-circuit || would skip clearing some
    // subtrees.
    boolean c1 = m_n1.clearToString(), c2 = m_n2.clearToString();
    return super.clearToString() | c1 | c2;
  }

  @Override
  boolean isSubtypeOf(XQueryTypeNode t) {
    if (super.isSubtypeOf(t)) { return true; }
    // an alternation is a subtype when both of its operands are
    return kind() == Kind.ALT && m_n1.isSubtypeOf(t) && m_n2.isSubtypeOf(t);
  }

  protected XQueryTypeBinaryNode(XQueryTypeNode n1, XQueryTypeNode n2) {
    m_n1 = n1;
    m_n2 = n2;
  }

  protected final XQueryTypeNode m_n1;
  protected final XQueryTypeNode m_n2;
}
