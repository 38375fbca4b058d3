/*
 * Abstract base for string tokens whose equality, hash and serialized form all come from the
 * subclass's getStringValue().
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_StringToken extends BEA_Token implements StringToken {

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // equals is not final here, unlike hashCode, so an override must stay consistent with the
    // string-based hash.
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      StringToken t = (StringToken)other;
      return getStringValue().equals(t.getStringValue());
    }
    return false;
  }

  public final short getKind() {
    return Token.Kind.STRING;
  }

  public abstract String getStringValue();

  @Override
  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.STRING;
  }

  public final int hashCode() {
    return getStringValue().hashCode() + 1;
  }

  public final String serialize() {
    return getStringValue();
  }

}
