/*
 * Classifies the labels of the token vocabulary by prefix into four kinds, and ties each prefix to
 * a namespace used to build the token's QName. hasNamespace tests whether a name belongs to one of
 * the kind's namespaces.
 */
package oracle.xml.xquery.compiler.parser;

import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.Pair;

enum XQueryXTokenKind
{
  /**
   * The prefixes and namespaces are parallel arrays matched by index, so "XQXU_E_" labels get
   * names in the update-facility namespace.
   */
  ELEMENT(new String[] {"XQX_E_", "XQXU_E_"}, new Namespace[] {Namespace.XQX, Namespace.XQUF}),
  ATTRIBUTE("XQX_A_", Namespace.XQX),
  TEXT("XQX_X_TEXT", (Namespace)null),
  END_ELEMENT("XQX_X_EE", (Namespace)null);

  private final String[] m_labelPrefixes;
  private final Namespace[] m_namespaces;


  XQueryXTokenKind(String labelPrefix, Namespace namespace)
  {
    this(new String[] {labelPrefix}, new Namespace[] {namespace});
  }

  XQueryXTokenKind(final String[] labelPrefixes, final Namespace[] namespaces)
  {
    m_labelPrefixes = labelPrefixes;
    m_namespaces = namespaces;
  }

  /**
   * Text and end-element kinds hold only a null namespace, which is skipped, so they always answer
   * false.
   */
  boolean hasNamespace(final NamespaceBinding namespace)
  {
    String ns = (namespace != null) ? namespace.getURI() : null;

    for (Namespace namespace2 : m_namespaces) {
      if (namespace2 != null && namespace2.uri().equals(ns)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Kinds are tried in declaration order and the first matching prefix wins. For example,
   * "XQX_E_module" gives ELEMENT with an XQueryX name of module, while "XQX_X_TEXT" equals its
   * prefix and gets no name because its namespace is null. Unmatched labels return null.
   */
  public static Pair<XQueryXTokenKind, QNameToken> match(String label)
  {
    for (XQueryXTokenKind kind : values()) {
      for (int idx = 0, max = kind.m_labelPrefixes.length; idx < max; ++idx) {
        String prefix = kind.m_labelPrefixes[idx];

        if (label.startsWith(prefix)) {
          String localName;
          if (label.length() > prefix.length()) {
            localName = label.substring(prefix.length());
          }
          else {
            localName = label;
          }

          Namespace namespace = kind.m_namespaces[idx];
          return Pair.<XQueryXTokenKind, QNameToken>of(kind,
            (namespace != null) ? namespace.createQName(localName) : null);
        }
      }
    }

    return null;
  }
}
