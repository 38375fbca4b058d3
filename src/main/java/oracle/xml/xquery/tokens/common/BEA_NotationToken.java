/*
 * Abstract base for NOTATION tokens, built from a local name and an optional URI token supplied by
 * subclasses, plus the prefix from getPrefix(). Equality and hashing use only the URI and the
 * name, so the prefix shows up only in asQName and serialize output.
 */
package oracle.xml.xquery.tokens.common;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.NotationToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.util.Pair;

public abstract class BEA_NotationToken extends BEA_Token implements NotationToken {

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      NotationToken t = (NotationToken)other;
      // URIs are compared through Pair.nullEquals and names through StringToken.equals; the prefix
      // is ignored.
      return Pair.nullEquals(getURI(), t.getURI()) && getName().equals(t.getName());
    }
    return false;
  }

  public final short getKind() {
    return Token.Kind.NOTATION;
  }

  public abstract StringToken getName();

  public abstract URIToken getURI();

  public final QName asQName() {
    QName qn;
    if (hasURI()) {
      StringToken pfxt = getPrefix();
      // A missing prefix becomes the empty string, because the three-argument QName constructor
      // rejects a null prefix.
      String pfx = pfxt != null ? pfxt.getStringValue() : "";
      qn = new QName(getURI().getURIValue(), getName().getStringValue(), pfx);
    } else {
      // Without a URI only the local name is used, which gives a QName with no namespace.
      qn = new QName((getName().getStringValue()));
    }
    return qn;
  }

  public String canonicalString() {
    StringBuilder sb = new StringBuilder();
    // Clark-style form: a URI of urn:x and a name of foo give {urn:x}foo, and with no URI the
    // result is just foo.
    if (hasURI()) {
      sb.append('{');
      sb.append(getURI().getURIValue());
      sb.append('}');
    }
    sb.append(getName().getStringValue());
    return sb.toString();
  }

  public final int hashCode() {
    final int PRIME = 37;
    URIToken uri = getURI();
    return PRIME * getName().hashCode() + (uri != null ? uri.hashCode() : 0);
  }

  public boolean hasURI() {
    return getURI() != null;
  }

  public String serialize() {
    String local = getName().getStringValue();
    StringToken pfx = getPrefix();
    return pfx != null ? pfx.getStringValue() + ":" + local : local;
  }
}
