/*
 * Rewrites a type tree into the types expected after validation: document nodes become the generic
 * document type, and element nodes with a constant name become the declared element type found
 * through the context's type manager. An undeclared name yields NONE in STRICT mode and the
 * generic element type otherwise; elements with a non-constant name also get the generic element
 * type, and all other nodes are returned unchanged.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.schema.XMLValidator;
import oracle.xml.xquery.xdbc.Context;

public final class ValidateTypeVisitor extends XQueryTypeNode.Visitor {
  private final Context m_ctx;
  private final XMLValidator.ValidationMode m_validationMode;
  public ValidateTypeVisitor(Context ctx, XMLValidator.ValidationMode validationMode) {
    m_ctx = ctx;
    m_validationMode = validationMode;
  }
  @Override
  public boolean create() {
    return true;
  }
  @Override
  public XQueryTypeNode visit(XQueryTypeNode node, int depth) {
    switch (node.kind()) {
    case XQueryTypeNode.Kind.DOCUMENT:
      return XQueryTypeNode.DOCUMENT;
    case XQueryTypeNode.Kind.ELEMENT:
      if (node.nameTest().isConstant()) {
        final XQueryType elementType = m_ctx.getTypeManager().findElement(node.nameTest().asQName());
        if (elementType != null)
          return elementType.asTree();

        if (m_validationMode == XMLValidator.ValidationMode.STRICT) {
          return XQueryTypeNode.NONE;
        }
      }
      return XQueryTypeNode.ANYELEMENT;
    }
    return node;
  }
}
