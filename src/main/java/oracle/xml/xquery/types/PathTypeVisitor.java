/*
 * Collects, for each element or attribute node whose name test equals the given one, a copy of the
 * name tests of the element or attribute nodes recorded on the current path. docOrder is treated
 * as depth: before each such node, entries deeper than that depth are popped off m_curList.
 * Non-matching nodes below depth 0 are pushed as path steps. Every node is returned unchanged.
 */
package oracle.xml.xquery.types;

import java.util.ArrayList;

import oracle.xml.xquery.compiler.NameTest;

/**
 * This visitor returns list of element paths that match the name test.
 */
public final class PathTypeVisitor extends XQueryTypeNode.Visitor
{
  public ArrayList getList()
  {
    return m_listOfLists;
  }

  private final NameTest m_name;
  private ArrayList m_curList;
  private final ArrayList m_listOfLists;
  private int m_depth;

  public PathTypeVisitor(NameTest name)
  {
    super(true);
    m_name = name;
    m_curList = new ArrayList();
    m_depth = 0;
    m_listOfLists = new ArrayList();
  }

  public XQueryTypeNode visit(XQueryTypeNode xqnode, int docOrder)
  {
    if (xqnode instanceof XQueryTypeElementOrAttributeNode)
    {
      // unwind docOrder
      while (docOrder < m_depth && m_curList.size() > 0)
      {
        m_curList.remove(m_curList.size() - 1);
        m_depth--;
      }
      m_depth = docOrder;

      XQueryTypeElementOrAttributeNode xqnode1 =
          (XQueryTypeElementOrAttributeNode) xqnode;
      if (xqnode1.nameTest().equals(m_name))
      {
        // The list is cloned because m_curList keeps changing as the walk goes on.
        m_listOfLists.add(m_curList.clone());
      } else if (docOrder > 0)
      {
        // The depth-0 node is never recorded as a path step.
        m_curList.add(xqnode1.nameTest());
      }
    }
    return xqnode;
  }
}
