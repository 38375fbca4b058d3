package oracle.xml.xquery.types;

/**
 * This visitor identifies subtypes of node()* type.
 * */
public final class NodeStarTypeVisitor extends XQueryTypeNode.Visitor
{
  /**
   * Identify subtypes of node()* type.
   *
   * @param type the XQuery type
   * @return true if the given type is subtype of node()*, false otherwise.
   */
  public static boolean isSubtypeOfNodeStar(XQueryType type)
  {
    final NodeStarTypeVisitor v = new NodeStarTypeVisitor();
    type.visit(v);
    // Any node outside the allowed classes sets stop. Returning !stop therefore answers true only
    // if every visited node is an empty sequence, a node() test or a structural node.
    return !v.stop();
  }

  private boolean m_stop = false;

  public boolean stop()
  {
    return m_stop;
  }

  public XQueryTypeNode visit(XQueryTypeNode xqnode, int docOrder)
  {
    final boolean isZeroOrMore =
        (xqnode instanceof XQueryTypeEmptySeqNode ||
         xqnode instanceof XQueryTypeNodeNode ||
         xqnode instanceof XQueryTypeNonLeafNode);
    if(isZeroOrMore)
    {
      return xqnode;
    }
    else
    {
      m_stop = true;
      // Returning null here is acceptable because this visitor does not override create(), and
      // only the stop flag is consumed.
      return null;
    }
  }
}
