/*
 * Abstract base for untypedAtomic tokens. The subclass's getStringValue() backs equality, hashing,
 * serialization, length and the character-array view.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_UntypedAtomicToken extends BEA_Token implements UntypedAtomicToken {

  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      UntypedAtomicToken t = (UntypedAtomicToken)other;
      return getStringValue().equals(t.getStringValue());
    }
    return false;
  }

  public final short getKind() {
    return Token.Kind.UNTYPEDATOMIC;
  }

  public char[] getUntypedAtomicValue() {
    // toCharArray builds a new array on each call, so callers can change it without affecting the
    // token.
    return getStringValue().toCharArray();
  }

  public int getLength() {
    return getStringValue().length();
  }

  public abstract String getStringValue();

  @Override
  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.UNTYPEDATOMIC;
  }

  public int hashCode() {
    // Unlike the other atomic bases here, this adds no one, so the hash equals the plain string
    // hash; it also stays overridable.
    return getStringValue().hashCode();
  }

  public final String serialize() {
    return getStringValue();
  }

}
