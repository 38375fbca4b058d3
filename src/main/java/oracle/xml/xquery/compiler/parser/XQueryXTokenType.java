/*
 * One XQueryX entry of the token vocabulary, holding its ANTLR type id, its kind and, for elements
 * and attributes, its qualified name.
 */
package oracle.xml.xquery.compiler.parser;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Pair;

public final class XQueryXTokenType
{
  private final int m_id;
  private final XQueryXTokenKind m_kind;
  private final QNameToken m_name;

  /**
   * Returns null for labels that match no XQueryX prefix, so callers drop those vocabulary
   * entries.
   */
  static XQueryXTokenType create(final int id, String label)
  {
    Pair<XQueryXTokenKind, QNameToken> match = XQueryXTokenKind.match(label);
    if (null != match) {
      return new XQueryXTokenType(id, match.first(), match.second());
    }

    return null;
  }

  private XQueryXTokenType(final int id, final XQueryXTokenKind kind, final QNameToken name)
  {
    m_id = id;
    m_kind = kind;
    m_name = name;
  }

  public int getId()
  {
    return m_id;
  }

  public XQueryXTokenKind getKind()
  {
    return m_kind;
  }

  public QNameToken getName()
  {
    return m_name;
  }

  /**
   * Elements start untyped and attributes start as untyped atomic; text and end-element kinds have
   * no begin token and return null.
   */
  public NodeToken createBeginNodeToken()
  {
    switch (m_kind) {
    case ELEMENT:
      return BasicTokenFactory.INSTANCE.createBeginElement(m_name, XQueryType.UNTYPED.profile());

    case ATTRIBUTE:
      return BasicTokenFactory.INSTANCE.createBeginAttribute(m_name, XQueryType.UNTYPEDATOMIC.profile());
    }

    return null;
  }
}
