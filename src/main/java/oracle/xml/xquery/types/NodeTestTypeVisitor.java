package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;

/**
 * An instance of this class is used to find a type that is subtyable to that
 * of a supplied {@link NodeTest} instance.
 * <p>
 * Note that it is up to the client to decide what to do with
 * the particular type.
 *
 */
public final class NodeTestTypeVisitor extends XQueryTypeNode.Visitor
{
  private final NameTest m_nameTest;
  private final int m_nodeTypeKind;

  /**
   * Instantiates the visitor with the supplied <code>nodeTest</code>.
   *
   * @param nodeTest the {@link NodeTest} instance that is not to have content
   *                 type test
   * @throws NullPointerException if <code>nodeTest</code> is <code>null</code>
   * @throws IllegalArgumentException if <code>nodeTest.{@link
   *                                  NodeTest#getContentTypeTest() getContentTypeTest()} != null</code>
   */
  public NodeTestTypeVisitor(NodeTest nodeTest)
  {
    // Content type tests are not handled here, so only name and kind are compared.
    if(nodeTest.getContentTypeTest() != null)
    {
      throw new IllegalArgumentException();
    }
    m_nameTest = nodeTest.getNameTest();
    m_nodeTypeKind = nodeTest.getTypeTest().getKind();
  }

  public boolean create() {
    return true;
  }

  public XQueryTypeNode visit(XQueryTypeNode xqnode, int docOrder) {
    switch (xqnode.kind())
    {
      case XQueryTypeNode.Kind.ATTRIBUTE:
        // Kind 4097 only matches node test kind 3, and kind 4100 only matches kind 2, each also
        // requiring equal name tests.
        return m_nodeTypeKind == NodeTypeTest.ATTRIBUTE &&
        xqnode.nameTest().equals(m_nameTest) ? xqnode : null;
      case XQueryTypeNode.Kind.COMMENT:
        // These kinds are matched on node kind alone, without a name comparison.
        return m_nodeTypeKind == NodeTypeTest.COMMENT ? xqnode : null;
      case XQueryTypeNode.Kind.ELEMENT:
        return m_nodeTypeKind == NodeTypeTest.ELEMENT &&
        xqnode.nameTest().equals(m_nameTest) ? xqnode : null;
      case XQueryTypeNode.Kind.NAMESPACE:
        return m_nodeTypeKind == NodeTypeTest.NAMESPACE ? xqnode : null;
      case XQueryTypeNode.Kind.PI:
        return m_nodeTypeKind == NodeTypeTest.PROCINST ? xqnode : null;
      case XQueryTypeNode.Kind.TEXT:
        return m_nodeTypeKind == NodeTypeTest.TEXT ? xqnode : null;
      default:
        // Structural and other nodes pass through unchanged, so only leaves can be filtered out
        // with null.
        return xqnode;
    }
  }
}
