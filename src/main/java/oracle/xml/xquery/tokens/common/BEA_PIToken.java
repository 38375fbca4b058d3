/*
 * Concrete processing-instruction node token holding a target name, string content and an optional
 * base URI, created through create(). Equality first tries the parent's identifier check and then
 * falls back to comparing content and target name. So two instructions with different identifiers
 * but the same text are still equal. materialize() replaces each non-null part in place with its
 * materialized form.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;

public final class BEA_PIToken extends BEA_NodeToken implements PIToken {

  private URIToken m_baseURI;
  private QNameToken m_qName;
  private StringToken m_content;

  /**
   * Static factory that passes its arguments to the private constructor in the same order.
   */
  public static PIToken create(QNameToken n, StringToken c, URIToken u, Identifier id) {
    return new BEA_PIToken(n, c, u, id);
  }

  public boolean equals(Object other) {
    if (super.equals(other)) {
      return true;
    }

    if (other instanceof Token && ((Token)other).getKind() == getKind()) {
      PIToken t = (PIToken)other;
      // The base URI takes no part in this comparison or in hashCode.
      return getStringContent().equals(t.getStringContent()) && getQName().equals(t.getQName());
    }
    return false;
  }

  public URIToken getBaseURI() {
    return m_baseURI;
  }

  public final short getKind() {
    return Token.Kind.PI;
  }

  public StringToken getStringContent() {
    return m_content;
  }

  public QNameToken getQName() {
    return m_qName;
  }

  public int hashCode() {
    // Sums the target-name and content hashes plus one, dereferencing both fields directly,
    // whereas toString and materialize skip null parts.
    return m_qName.hashCode() + m_content.hashCode() + 1;
  }

  public String toString() {
    StringBuilder s = new StringBuilder("[PI ");
    if (m_qName != null) {
      s.append(m_qName.toString());
      s.append(' ');
    }
    if (m_content != null) {
      s.append(m_content.toString());
      s.append(' ');
    }
    if (m_baseURI != null) {
      s.append(m_baseURI.toString());
      s.append(' ');
    }
    s.append(']');
    return s.toString();
  }

  /**
   * Changes this token's own fields and returns this, so anyone holding the reference sees the
   * materialized parts.
   */
  public Token materialize() {
    if (m_baseURI != null) {
      m_baseURI = (URIToken)m_baseURI.materialize();
    }
    if (m_qName != null) {
      m_qName = (QNameToken)m_qName.materialize();
    }
    if (m_content != null) {
      m_content = (StringToken)m_content.materialize();
    }
    return this;
  }

  private BEA_PIToken(QNameToken qName, StringToken c, URIToken u, Identifier id) {
    super(id);
    m_baseURI = u;
    m_qName = qName;
    m_content = c;
  }

}
