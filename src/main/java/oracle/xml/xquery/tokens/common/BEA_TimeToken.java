/*
 * Abstract base for time tokens; equality, hashing and serialization all rest on the value object
 * from getTimeValue().
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_TimeToken extends BEA_Token implements TimeToken {

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    // Tokens of any other kind never match, even when their serialized text is the same.
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      TimeToken t = (TimeToken)other;
      return getTimeValue().equals(t.getTimeValue());
    }
    return false;
  }

  public final short getKind() {
    return Token.Kind.TIME;
  }

  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.TIME;
  }

  public final int hashCode() {
    // The value's hash plus one, consistent with equals.
    return getTimeValue().hashCode() + 1;
  }

  public String serialize() {
    return getTimeValue().toString();
  }
}
