/*
 * Package-private base for node tokens that stores the node's Identifier and bases default
 * equality and hashing on it. Nilled state, auxiliary namespaces, XQuery type and type name all
 * return null unless a subclass overrides them.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

abstract class BEA_NodeToken extends BEA_Token implements NodeToken {

  private final Identifier m_id;

  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      NodeToken nt = (NodeToken)other;
      // A node with a null identifier never equals a different object, even another same-kind node
      // whose identifier is also null.
      return getID() != null ? getID().equals(nt.getID()) : false;
    }
    return false;
  }

  public final Identifier getID() {
    return m_id;
  }

  public BooleanToken getNilled() {
    return null;
  }

  public NamespaceBindings getAuxNamespaces() {
    return null;
  }

  public int hashCode() {
    // A null identifier hashes to 0; otherwise the result is the identifier's hash plus one.
    return m_id == null ? 0 : m_id.hashCode() + 1;
  }

  @Override
  public XQueryType getXQueryType(Context ctx) {
    return null;
  }

  @Override
  public QualifiedName getTypeQName() {
    return null;
  }

  protected BEA_NodeToken(Identifier id) {
    m_id = id;
  }

}
