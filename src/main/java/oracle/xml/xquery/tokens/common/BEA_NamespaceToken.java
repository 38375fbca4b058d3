/*
 * Abstract base for namespace-binding node tokens, each with an optional prefix and an optional
 * URI read from getters. Equality and hashing use only those two values, replacing the
 * identifier-based versions in the parent node class.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.Token;

public abstract class BEA_NamespaceToken extends BEA_NodeToken implements NamespaceToken {

  public final short getKind() {
    return Token.Kind.NAMESPACE;
  }

  public boolean hasURI() {
    return getURI() != null;
  }

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      NamespaceToken bnb = (NamespaceToken)other;
      // The four branches cover each null/non-null mix of URI and prefix, with null matching only
      // null. For example, URI set and prefix null equals another binding with the same URI and a
      // null prefix.
      if (hasURI()) {
        if (getPrefix() != null) {
          return getURI().equals(bnb.getURI()) && getPrefix().equals(bnb.getPrefix());
        } else {
          return getURI().equals(bnb.getURI()) && bnb.getPrefix() == null;
        }
      } else {
        if (getPrefix() != null) {
          return bnb.getURI() == null && getPrefix().equals(bnb.getPrefix());
        } else {
          return bnb.getURI() == null && bnb.getPrefix() == null;
        }
      }
    }
    return false;
  }

  public final int hashCode() {
    // XORs the hashes of whichever parts are present, so a binding with neither part hashes to 0.
    int c = 0;
    if (hasURI()) {
      c ^= getURI().hashCode();
    }
    if (getPrefix() != null) {
      c ^= getPrefix().hashCode();
    }
    return c;
  }

  public String toString() {
    String pfx = getPrefix();
    String uri = getURI();
    // A null part prints as empty text, so a missing prefix leaves nothing before the arrow.
    return String.format("[NAMESPACE %s -> %s]", pfx != null ? pfx : "", uri != null ? uri : "");
  }

  protected BEA_NamespaceToken(Identifier id) {
    super(id);
  }

}
