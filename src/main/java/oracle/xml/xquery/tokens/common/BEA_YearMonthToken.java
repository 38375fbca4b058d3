/*
 * Abstract base for gYearMonth tokens; equality, hashing and serialization all derive from the
 * value object returned by getGYearMonthValue().
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.YearMonthToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_YearMonthToken extends BEA_Token implements YearMonthToken {

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    // The kind must be GYEARMONTH before the cast, so a year or month token never matches.
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      YearMonthToken t = (YearMonthToken)other;
      return getGYearMonthValue().equals(t.getGYearMonthValue());
    }
    return false;
  }

  public final short getKind() {
    return Token.Kind.GYEARMONTH;
  }

  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.GYEARMONTH;
  }

  public final int hashCode() {
    // The value's hash plus one, consistent with equals, which compares only that value.
    return getGYearMonthValue().hashCode() + 1;
  }

  public String serialize() {
    return getGYearMonthValue().toString();
  }

}
