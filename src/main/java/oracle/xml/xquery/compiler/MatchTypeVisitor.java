package oracle.xml.xquery.compiler;

import oracle.xml.xquery.types.XQueryTypeAttributeNode;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypeElementOrAttributeNode;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.types.XQueryTypeNodeNode;
import oracle.xml.xquery.types.XQueryTypeNonLeafNode;

/**
 * Narrows a type to the items that can pass a node test: node types of another kind, and
 * elements or attributes whose names cannot match, are dropped; an element or attribute type
 * with a wider name than the test gets the test's name and becomes optional; atomic and tuple
 * types are dropped.
 * The structure of the type (sequences, alternatives, occurrences) is kept.
 */
public class MatchTypeVisitor extends XQueryTypeNode.Visitor
{
  /**
   * These are the kind numbers returned by a type node's kind(). They differ from the NodeTypeTest
   * kinds, so the switch below maps one set to the other.
   */
  private static final short ATTRIBUTE = 4097;
  private static final short COMMENT = 4098;
  private static final short DOCUMENT = 4099;
  private static final short ELEMENT = 4100;
  private static final short NAMESPACE = 4101;
  private static final short PI = 4102;
  private static final short TEXT = 4103;

  private final NodeTest m_nodeTest;

  public MatchTypeVisitor(NodeTest nodeTest)
  {
    m_nodeTest = nodeTest;
  }

  public boolean create()
  {
    return true;
  }

  public XQueryTypeNode visit(XQueryTypeNode node, int level)
  {
    // Only leaf types at the top level are narrowed; nested and structural nodes are returned
    // unchanged.
    if (level > 0 || node instanceof XQueryTypeNonLeafNode)
      return node;
    if (!(node instanceof XQueryTypeNodeNode)) {
      // the empty sequence and none stay; atomic values and tuples never pass a node test
      return (node.kind() <= 1) ? node : null;
    }
    int test = m_nodeTest.getTypeTest().getKind();
    // node() accepts every node kind.
    if (test == NodeTypeTest.NODE)
      return node;
    switch (node.kind()) {
      case ELEMENT:
        return (test == NodeTypeTest.ELEMENT) ? matchName((XQueryTypeElementOrAttributeNode) node) : null;
      case ATTRIBUTE:
        return (test == NodeTypeTest.ATTRIBUTE) ? matchName((XQueryTypeElementOrAttributeNode) node) : null;
      case DOCUMENT:
        return (test == NodeTypeTest.DOCUMENT) ? node : null;
      case COMMENT:
        return (test == NodeTypeTest.COMMENT) ? node : null;
      case NAMESPACE:
        return (test == NodeTypeTest.NAMESPACE) ? node : null;
      case PI:
        return (test == NodeTypeTest.PROCINST) ? node : null;
      case TEXT:
        return (test == NodeTypeTest.TEXT) ? node : null;
      default:
        // Node kinds not listed here are kept.
        return node;
    }
  }

  private XQueryTypeNode matchName(XQueryTypeElementOrAttributeNode node)
  {
    NameTest test = m_nodeTest.getNameTest();
    NameTest name = node.nameTest();
    // With no name test, or a name already within the test, the type is kept unchanged.
    if (test == null || name.isSubnameOf(test))
      return node;
    // When the names cannot match, the type is dropped.
    if (name.disjointFrom(test))
      return null;
    // the item passes only if its name matches: it may not
    NameTest narrowed = name.intersect(test);
    // Global, nillable and specifier are kept. The type becomes optional (?) because the item may
    // not match the name.
    if (node.kind() == ELEMENT) {
      XQueryTypeElementNode el = (XQueryTypeElementNode) node;
      return XQueryTypeNode.of(XQueryTypeElementNode.of(narrowed, el.isGlobal(), el.isNillable(), el.specifier(), null),
          XQueryTypeNode.QUANT_QUES);
    }
    return XQueryTypeNode.of(XQueryTypeAttributeNode.of(narrowed, node.isGlobal(), node.specifier()), XQueryTypeNode.QUANT_QUES);
  }
}
