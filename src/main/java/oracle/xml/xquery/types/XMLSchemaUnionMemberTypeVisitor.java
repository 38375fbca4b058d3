/*
 * Collects the names of the atomic and simple type nodes in a type tree, to serve as a union's
 * member type list. memberTypesOf runs a fresh visitor over the type and returns the names in
 * visit order. Once the parent flags a complex, node or tuple node, nothing more is recorded.
 */
package oracle.xml.xquery.types;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.tokens.QNameToken;

public final class XMLSchemaUnionMemberTypeVisitor extends XMLSchemaSimpleTypeVisitor
{
  //
  // From Visitor.
  //

  @Override public XQueryTypeNode visit(XQueryTypeNode typeNode, int occurs)
  {
    super.visit(typeNode, occurs);
    // stop() reflects the check the parent just made on this node, so it must follow super.visit.
    if (!stop()&&
        (typeNode instanceof XQueryTypeAtomicNode ||
         typeNode instanceof XQueryTypeSimpleNode))
      m_tokenList.add(typeNode.getName());
    return typeNode;
  }

  //
  // Public methods.
  //

  public List<QNameToken> memberTypes()
  {
    return m_tokenList;
  }

  public static List<QNameToken> memberTypesOf(XQueryType simpleType)
  {
    XMLSchemaUnionMemberTypeVisitor visitor =
      new XMLSchemaUnionMemberTypeVisitor();
    simpleType.visit(visitor);
    return visitor.memberTypes();
  }

  //
  // Private data members.
  //

  private final List<QNameToken> m_tokenList = new ArrayList<QNameToken>();
}
