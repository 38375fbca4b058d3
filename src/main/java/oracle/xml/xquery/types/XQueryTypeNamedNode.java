/*
 * Base for type nodes that carry a QName and a global flag. Hashing walks the node with a
 * RecursiveHashCodeVisitor and caches the result, and promotion checks are handed to the effective
 * type node that subclasses supply.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;

public abstract class XQueryTypeNamedNode extends XQueryTypeNode {

  private final QNameToken m_name;
  protected final boolean       m_isGlobal;
  private       int         m_hashCode;

  @Override
  public abstract boolean equals(Object two);

  @Override
  public final int hashCode() {
    // Zero marks the hash as not yet computed, so a tree whose hash comes out zero is walked again
    // on every call.
    if (m_hashCode == 0) {
      RecursiveHashCodeVisitor visitor = new RecursiveHashCodeVisitor();
      visit(visitor, 0);
      m_hashCode = visitor.getHashCode();
    }

    return m_hashCode;
  }

  @Override
  public abstract XQueryTypeNode effectiveTypeNode();


  //--------------------------------------------------------
  // Getters / setters
  //--------------------------------------------------------
  public final boolean isGlobal() { return m_isGlobal; }

  final int nonRecursiveHashCode() {
    // The non-recursiveness is not dependent on this method,
    // it is dependent on how this method's result (i.e. the
    // hash code) is used.
    return super.hashCode() ^ (m_name.hashCode() + 1);
  }

  @Override
  public final QNameToken name() { return m_name; }

  @Override
  public abstract XQueryTypeNode visit(Visitor visitor, int flags);
  
  //--------------------------------------------------------
  // Constructor
  //--------------------------------------------------------
  protected XQueryTypeNamedNode(QNameToken name, boolean isGlobal) {
    m_name     = name;
    m_isGlobal = isGlobal;
  }

  abstract XQueryType baseType();
  
  @Override
  final boolean isPromotableTo(XQueryTypeNode n, boolean structural) {
    // The check is made on the effective type node, not on this named node.
    final XQueryTypeNode eff1 = effectiveTypeNode();
    
    return eff1.isPromotableTo(n,structural);
  }

  @Override
  abstract String toString(boolean serializing);

  abstract void toXMLSchema(XMLSchemaGenerator schema, int flags)
    throws XQueryException;
}
