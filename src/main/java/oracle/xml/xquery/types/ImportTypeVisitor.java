/*
 * Replaces each reference to a named simple or complex type, or to a global element or attribute
 * with a constant name, with the tree of the matching definition in the importing type manager. A
 * name that cannot be found raises InvalidTypeException carrying the serialized name. When a node
 * is replaced, m_stop is set so that the next stop() call reports true once. Any other node is
 * returned unchanged.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * This visitor resolves named types, global elements and global attributes
 * against an importing type manager.
 *
 */
public final class ImportTypeVisitor extends XQueryTypeNode.Visitor
{
  public static final class InvalidTypeException extends RuntimeException
  {
    public InvalidTypeException(String message)
    {
      super(message);
    }
  } // InvalidTypeException

  private final XQueryTypeManager m_importingTypeManager;
  private boolean m_stop;

  public ImportTypeVisitor(XQueryTypeManager importingTypeManager)
  {
    super(true);
    m_importingTypeManager = importingTypeManager;
  }

  public XQueryTypeNode visit(XQueryTypeNode xqnode, int docOrder)
  {
    // Reset on every visit, so a stop flag never carries over to the next node.
    m_stop = false;
    QNameToken name;
    XQueryType type;
    switch (xqnode.kind())
    {
      case XQueryTypeNode.Kind.SIMPLE:
      case XQueryTypeNode.Kind.COMPLEX:
        {
          // Set before the lookup, so a replaced node is reported as a stop.
          m_stop = true;
          name = ((XQueryTypeNamedNode) xqnode).name();
          type = m_importingTypeManager.findType(name);
          if (type == null) throw new InvalidTypeException(name.serialize());
          return type.asTree();
        }

      case XQueryTypeNode.Kind.ATTRIBUTE:
      case XQueryTypeNode.Kind.ELEMENT:
        {
          XQueryTypeElementOrAttributeNode xqeoan =
            (XQueryTypeElementOrAttributeNode) xqnode;

          if (xqeoan.isGlobal() && xqeoan.nameTest().isConstant())
          {
            m_stop = true;
            name = xqeoan.nameTest().asQName();
            // If asQName yields null, the node is returned unchanged, but m_stop stays true.
            if (name != null)
            {
              type = xqnode.kind() == XQueryTypeNode.Kind.ELEMENT ?
                m_importingTypeManager.findElement(name) :
                m_importingTypeManager.findAttribute(name);

              if (type == null) throw new InvalidTypeException(name.serialize());
              return type.asTree();
            }
          }
          break;
        }
    }

    return xqnode;
  }

  public boolean stop()
  {
    // Read-and-clear: a second call returns false unless another visit sets the flag again.
    boolean stop = m_stop;
    m_stop = false;
    return stop;
  }

  public boolean create()
  {
    return true;
  }
}
