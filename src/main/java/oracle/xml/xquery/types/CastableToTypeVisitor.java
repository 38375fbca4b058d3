/*
 * Walks an XQueryTypeNode tree and decides whether the walked type can be cast to m_toType. In
 * strict mode, a STAR, a SEQ, or any node that cannot be cast sets m_stop for good. In optimistic
 * mode, failing nodes are ignored and one castable node is enough, unless a SEQ fails. Each SEQ
 * node is judged by two fresh optimistic visitors, one over each half.
 */
package oracle.xml.xquery.types;

public final
class CastableToTypeVisitor
    extends XQueryTypeNode.Visitor
{
  /**
   * optimistic typing
   */
  private final boolean m_optimistic;
  private final boolean m_fromTypeIsQues;
  private final XQueryTypeNode m_toType, m_toTypeNoQues;
  private final boolean m_toTypeIsQues;
  
  private boolean m_hasStar;
  private boolean m_stop;
  private boolean m_stopOnce;
  // alternatively true does not suffice.  all atomic types, need to be castable.
  private boolean m_isOptimisticallyCastable;
  
  @Override
  public boolean stop() {
    final boolean s = m_stop || m_stopOnce;
    // The one-shot flag is cleared after being read, so it affects a single stop() call.
    m_stopOnce = false;
    return s;
  }
  
  @Override
  public XQueryTypeNode visit(XQueryTypeNode node, int level)
  {
    switch (node.kind()) {
      
    case XQueryTypeNode.Kind.EMPTY_SEQ:
      if (node.isCastableTo(m_toType))
        m_isOptimisticallyCastable = true;
      else if (! m_optimistic)
        m_stop = true;
      break;
      
    case XQueryTypeNode.Kind.ATOMIC:
    case XQueryTypeNode.Kind.SIMPLE:
      if (node == XQueryTypeAtomicNode.ANYATOMICTYPE && ! m_optimistic)
        break;
      
      // In strict mode, a source marked m_fromTypeIsQues cannot reach a target that lacks the
      // mark.
      if (m_fromTypeIsQues && ! m_toTypeIsQues && ! m_optimistic)
        m_stop = true;
      
      else if (node.isCastableTo(m_toTypeNoQues))
        m_isOptimisticallyCastable = true;

      else if (! m_optimistic)
        m_stop = true;

      break;

    case XQueryTypeNode.Kind.STAR:
      if (! m_optimistic) {
        m_stop = true;
        break;
      }
      m_hasStar = true;
      break;
      
    case XQueryTypeNode.Kind.SEQ:
      if (! m_optimistic) {
        m_stop = true; // no seq
        break;
      }

      {
        final CastableToTypeVisitor ca = new CastableToTypeVisitor(m_fromTypeIsQues, m_toType, true);
        final CastableToTypeVisitor cb = new CastableToTypeVisitor(m_fromTypeIsQues, m_toType, true);
        ((XQueryTypeSeqNode)node).first().visit(ca);
        ((XQueryTypeSeqNode)node).second().visit(cb);
        // Without a star on the left, the left half must be castable and the right half must hold
        // a star. With a star on the left, either a castable right half or a star on the right
        // with a castable left half suffices.
        if (! ca.m_hasStar) {
          if (! ca.isCastable() || ! cb.m_hasStar)
            m_stop = true;
          else m_isOptimisticallyCastable = true;
        }
        else if (cb.isCastable() || (cb.m_hasStar && ca.isCastable()))
            m_isOptimisticallyCastable = true;
        else m_stop = true;
        m_hasStar = ca.m_hasStar && cb.m_hasStar;
        m_stopOnce = true;  //cut
      }
      break;

    default:
      break;
    }
    return node;
  }
  
  CastableToTypeVisitor(boolean fromTypeIsQues, XQueryTypeNode toType, boolean optimistic)
  {
    m_optimistic = optimistic;
    m_fromTypeIsQues = fromTypeIsQues;
    m_toType = toType;
    // A non-null result is used as the target for atomic checks and marks the target through
    // m_toTypeIsQues.
    final XQueryTypeNode m_toTypeNoQuestion = toType.questionTypeNode();
    m_toTypeIsQues = m_toTypeNoQuestion != null;
    m_toTypeNoQues = m_toTypeIsQues ? m_toTypeNoQuestion : toType;
  }
  
  boolean isCastable()
  {
    // False when nothing was found castable, including a walk that visits no nodes.
    return ! m_stop && m_isOptimisticallyCastable;
  }
}
