/*
 * Abstract base for gYear tokens; equality, hashing and serialized text all derive from the value
 * returned by getGYearValue().
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.YearToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_YearToken extends BEA_Token implements YearToken {

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    // The kind must be GYEAR before the cast, so other date-part tokens never match.
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      YearToken t = (YearToken)other;
      return getGYearValue().equals(t.getGYearValue());
    }
    return false;
  }

  public final short getKind() {
    return Token.Kind.GYEAR;
  }

  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.GYEAR;
  }

  public final int hashCode() {
    // The value's hash plus one, consistent with equals.
    return getGYearValue().hashCode() + 1;
  }

  public String serialize() {
    return getGYearValue().toString();
  }

}
