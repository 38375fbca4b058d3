/*
 * Abstract base for anyURI tokens whose comparison, hash and serialized text come from the
 * subclass's getURIValue().
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_URIToken extends BEA_Token implements URIToken {

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      URIToken t = (URIToken)other;
      // Only the URI strings are compared, and only between tokens of the ANYURI kind.
      return getURIValue().equals(t.getURIValue());
    }
    return false;
  }

  public final short getKind() {
    return Token.Kind.ANYURI;
  }

  public abstract String getURIValue();

  @Override
  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.ANYURI;
  }

  public final int hashCode() {
    // A null value hashes to 1 (0 plus one); otherwise the result is the string hash plus one.
    return (getURIValue() != null ? getURIValue().hashCode() : 0) + 1;
  }

  public final String serialize() {
    return getURIValue();
  }

}
