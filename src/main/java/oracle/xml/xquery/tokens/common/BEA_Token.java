/*
 * Root base class for these tokens. It supplies kind-only equality and hashing, the ITEM type
 * default, and a toString built from the kind and, for simple kinds, the serialized value.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_Token implements Token {

  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    return (other instanceof Token && getKind() == ((Token)other).getKind());
  }

  public abstract short getKind();

  public QualifiedName getTypeQName() {
    // Passes a null Context, so every override of getXQueryType must handle null.
    return getXQueryType(null).name();
  }

  public XQueryTypeProfile getTypeProfile() {
    return getXQueryType(null).profile();
  }

  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.ITEM;
  }

  public Token materialize() {
    return this;
  }

  public int hashCode() {
    return getKind();
  }

  public String toString() {
    // Casts to AtomicToken whenever Token.Kind.isSimple reports the kind as simple, so a subclass
    // with such a kind must implement AtomicToken.
    String str = Token.Kind.isSimple(getKind()) ? " " + ((AtomicToken)this).serialize() : "";
    return "[" + Token.Kind.toString(getKind()) + str + "]";
  }

}
