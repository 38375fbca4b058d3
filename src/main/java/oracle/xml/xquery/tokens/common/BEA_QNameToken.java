/*
 * Abstract base for QName tokens, and home to static helpers that work on any QualifiedName:
 * equality, conversion to javax.xml.namespace.QName, the {uri}name canonical form and prefix:name
 * serialization. Instance methods call these helpers with this, so tokens and other QualifiedName
 * implementations format the same way. Identity depends on URI and local name only.
 */
package oracle.xml.xquery.tokens.common;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_QNameToken extends BEA_Token implements QNameToken {

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      QNameToken t = (QNameToken)other;
      return Pair.nullEquals(getURI(), t.getURI()) && getName().equals(t.getName());
    }
    return false;
  }

  /**
   * Unlike equals, this accepts any pair of QualifiedName objects and checks no token kind. Both
   * arguments must be non-null unless they are the same reference.
   */
  public static boolean qualifiedNameEquals(QualifiedName a, QualifiedName b) {
    if (a == b) {
      return true;
    }
    return a.getName().equals(b.getName()) && Pair.nullEquals(a.getURI(), b.getURI());
  }

  @Override
  public final short getKind() {
    return Token.Kind.QNAME;
  }

  @Override
  public XQueryType getXQueryType(Context ctx) {
    return XQueryType.QNAME;
  }

  public final QName asQName() {
    return qualifiedNameToQName(this);
  }

  public static QName qualifiedNameToQName(QualifiedName qn) {
    if (qn.hasURI()) {
      String pfx = qn.getPrefix();
      // A null prefix becomes the empty string, because QName's three-argument constructor does
      // not accept null.
      return new QName(qn.getURI(), qn.getName(), pfx != null ? pfx : "");
    } else {
      return new QName(qn.getName());
    }
  }

  public final QNameToken asQNameToken() {
    return this;
  }

  public final QNameToken materializeQualifiedName() {
    // The cast needs materialize() to return a QNameToken; the inherited default returns this.
    return (QNameToken)materialize();
  }

  public String canonicalString() {
    return canonicalString(this);
  }

  public static String canonicalString(QualifiedName qn) {
    StringBuilder sb = new StringBuilder();
    if (qn.hasURI()) {
      sb.append('{');
      sb.append(qn.getURI());
      sb.append('}');
    }
    sb.append(qn.getName());
    return sb.toString();
  }

  public final int hashCode() {
    String uri = getURI();
    // Combines 31 times the name hash with the URI hash, or with 0 when there is no URI. The
    // prefix is left out, matching equals.
    return (31 * getName().hashCode()) + (uri != null ? uri.hashCode() : 0);
  }

  public String serialize() {
    return serialize(this);
  }

  public static String serialize(QualifiedName qn) {
    if (qn.getPrefix() != null) {
      return qn.getPrefix() + ":" + qn.getName();
    } else {
      return qn.getName();
    }
  }

  public String toString() {
    // For URI urn:a, prefix p and name x, this prints the kind text followed by {urn:a} p:x inside
    // brackets.
    return String.format("[%s {%s} %s]", Token.Kind.toString(getKind()), hasURI() ? getURI() : "", serialize());
  }

}
