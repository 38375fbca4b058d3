/*
 * Abstract base for gMonth tokens. The kind, the XQuery type, equality, hashing and serialized
 * text all derive from the value that subclasses return from getGMonthValue().
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.MonthToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_MonthToken extends BEA_Token implements MonthToken {

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    // Only tokens reporting the GMONTH kind are cast, so any such token must implement MonthToken.
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      MonthToken t = (MonthToken)other;
      return getGMonthValue().equals(t.getGMonthValue());
    }
    return false;
  }

  public final short getKind() {
    return Token.Kind.GMONTH;
  }

  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.GMONTH;
  }

  public final int hashCode() {
    // The value's hash plus one, consistent with equals, which compares only getGMonthValue().
    return getGMonthValue().hashCode() + 1;
  }

  public String serialize() {
    return getGMonthValue().toString();
  }

}
