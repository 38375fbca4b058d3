package oracle.xml.xquery.types;

/**
 * If the first argument type is INTEGER then the method return type is INTEGER,<br>
 * otherwise if the first argument type is FLOAT then the method return type
 * is typed as FLOAT,<br>
 * otherwise if the first argument type is DECIMAL then the method return type
 * is typed as DECIMAL,<br>
 * otherwise if the first argument type is DOUBLE then the method return type
 * is typed as DOUBLE,<br>
 * otherwise the node's type is typed as the first argument type.
 */
public class NumericFunctionReturnTypeCreatingVisitor extends XQueryTypeNode.Visitor
{
  public static final NumericFunctionReturnTypeCreatingVisitor INSTANCE =
    new NumericFunctionReturnTypeCreatingVisitor();

  private NumericFunctionReturnTypeCreatingVisitor() {
    super(true);
  }

  public XQueryTypeNode visit(XQueryTypeNode xqnode, int docOrder) {
    // The order matters. A type matching an earlier test gets that result, so INTEGER is checked
    // before DECIMAL.
    if (xqnode.isSubtypeOf(XQueryTypeNode.INTEGER)) {
      return XQueryTypeNode.INTEGER;
    } else if (xqnode.isSubtypeOf(XQueryTypeNode.FLOAT)) {
      return XQueryTypeNode.FLOAT;
    } else if (xqnode.isSubtypeOf(XQueryTypeNode.DECIMAL)) {
      return XQueryTypeNode.DECIMAL;
    } else if (xqnode.isSubtypeOf(XQueryTypeNode.DOUBLE)) {
      return XQueryTypeNode.DOUBLE;
    }
    return xqnode;
  }

  public boolean create() {
    return true;
  }
}
