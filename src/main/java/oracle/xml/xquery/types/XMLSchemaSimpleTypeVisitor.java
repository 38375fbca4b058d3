package oracle.xml.xquery.types;

/**
 * Base visitor that stops the walk as soon as a complex, node or tuple type is met, so subclasses
 * see only simple and atomic types.
 */
class XMLSchemaSimpleTypeVisitor extends XQueryTypeNode.Visitor
{
   //
   // From Visitor.
   //

  public boolean stop()
  {
    return m_stop;
  }

  public XQueryTypeNode visit(XQueryTypeNode typeNode, int occurs)
  {
    // Stop if this isn't a simple type or simple atomic type.
    m_stop =
      typeNode instanceof XQueryTypeComplexNode ||
      typeNode instanceof XQueryTypeNodeNode ||
      typeNode instanceof XQueryTypeTupleNode;
    return typeNode;
  }

  //
  // Private data members.
  //

  private boolean m_stop = false;
}
