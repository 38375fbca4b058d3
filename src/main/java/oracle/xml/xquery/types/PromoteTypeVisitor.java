package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.CompilerTools;

/**
 * An instance of this class is used to promote types to a specified
 * promotion target type.
 *
 */
public class PromoteTypeVisitor extends XQueryTypeNode.Visitor
{
  private final XQueryTypeNode m_toTypeNode;
  private final boolean m_optimistic;
  private final boolean m_create;

  private boolean m_stop;
  private boolean m_hasPromotableType;

  public PromoteTypeVisitor(XQueryType toType, boolean optimistic)
  {
    this(toType, optimistic, true);
  }

  public PromoteTypeVisitor(XQueryType toType, boolean optimistic, boolean create)
  {
    assert CompilerTools.isPromotionTargetType(toType) : toType;
    m_toTypeNode = toType.asTree();
    m_optimistic = optimistic;
    m_create = create;
  }

  public XQueryTypeNode visit(XQueryTypeNode xqnode, int docOrder)
  {
    if ((xqnode == XQueryTypeNode.EMPTY_SEQ) ||
      (xqnode == XQueryTypeNode.NONE))
    {
      // An empty or none type trivially satisfies promotion.
      m_hasPromotableType = true;
      return xqnode;
    }
    else if (xqnode instanceof XQueryTypeNonLeafNode)
    {
      return xqnode;
    }
    else if (xqnode.isAtomicSimple())
    {
      if ((xqnode == XQueryTypeNode.ANYATOMICTYPE) ||
        (xqnode == XQueryTypeNode.TYPEDATOMIC))
      {
        // If not optimistic, these generic atomic types fall through to the ordinary subtype
        // checks.
        if (m_optimistic)
        {
          // assume all values can be promoted
          m_hasPromotableType = true;
          return xqnode;
        }
      }
      if (xqnode.isSubtypeOf(m_toTypeNode))
      {
        // statically we know it can be promoted
        m_hasPromotableType = true;
        return xqnode;
      }
      else if (xqnode.isPromotableTo(m_toTypeNode, m_optimistic))
      {
        // statically we don't know for sure but it can be promoted
        m_hasPromotableType = true;
        // Nodes that are only promotable are replaced by the target type. Exact subtypes keep
        // their own type.
        return m_toTypeNode;
      }
    }
    // If optimistic, unpromotable nodes are tolerated and left as they are. In strict mode one of
    // them makes the whole type non-promotable.
    if (!m_optimistic) m_stop = true;
    return xqnode;
  }
  
  public boolean create() {
    return m_create;
  }

  public boolean stop()
  { return m_stop; }
  
  /**
   * Promotion needs no unpromotable node to have been seen and at least one promotable node to
   * have been found.
   */
  public boolean isPromotable()
  { return !m_stop && m_hasPromotableType; }
}
