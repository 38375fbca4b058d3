package oracle.xml.xquery.compiler;

import java.io.Serializable;

import oracle.xml.xquery.types.XQueryType;

/**
 * A node test of a path step: the node kind (NodeTypeTest), the name test (null for any name),
 * and for kind tests like element(N, T) or document-node(element(N)) the content type T
 * (null when none). allowRef marks a test that also accepts the declared substitutes of a
 * schema element (schema-element(N)); disallowNilled one whose type was given without "?", so
 * nilled elements do not match.
 */
public final class NodeTest implements Serializable {

  private static final long serialVersionUID = -2553357618398106014L;

  private final NodeTypeTest m_typeTest;
  private final NameTest m_nameTest;
  private final XQueryType m_contentType;
  private final boolean m_allowRef;
  private final boolean m_disallowNilled;

  public NodeTest(NodeTypeTest typeTest, NameTest nameTest) {
    this(typeTest, nameTest, null, false, false);
  }

  public NodeTest(NodeTypeTest typeTest, NameTest nameTest, XQueryType contentType,
                  boolean allowRef, boolean disallowNilled) {
    // Only the type test is required; the name test and content type may be null.
    if (typeTest == null)
      throw new IllegalArgumentException();
    m_typeTest = typeTest;
    m_nameTest = nameTest;
    m_contentType = contentType;
    m_allowRef = allowRef;
    m_disallowNilled = disallowNilled;
  }

  public NodeTypeTest getTypeTest() {
    return m_typeTest;
  }

  /** The name test; null when any name matches. */
  public NameTest getNameTest() {
    return m_nameTest;
  }

  /** The content type of a kind test, null when the test gives none. */
  public XQueryType getContentTypeTest() {
    return m_contentType;
  }

  public boolean isDisallowNilled() {
    return m_disallowNilled;
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof NodeTest))
      return false;
    NodeTest other = (NodeTest) o;
    // The type tests are compared with == because there is one instance per kind.
    return m_typeTest == other.m_typeTest
      && (m_nameTest == null ? other.m_nameTest == null : m_nameTest.equals(other.m_nameTest))
      && (m_contentType == null ? other.m_contentType == null : m_contentType.equals(other.m_contentType))
      && m_allowRef == other.m_allowRef
      && m_disallowNilled == other.m_disallowNilled;
  }

  public int hashCode() {
    // The flags are left out of the hash; equal tests still get equal hashes because equals
    // compares every field used here.
    int h = m_typeTest.getKind();
    if (m_nameTest != null)
      h = 31 * h + m_nameTest.hashCode();
    if (m_contentType != null)
      h = 31 * h + m_contentType.hashCode();
    return h;
  }

  /** The test in query syntax, e.g. "a", "*", "text()" or "element(a, {type})". */
  public String toString() {
    int kind = m_typeTest.getKind();
    // A plain element or attribute name test prints in short form, e.g. "a" or "@a".
    if ((kind == NodeTypeTest.ELEMENT || kind == NodeTypeTest.ATTRIBUTE)
        && m_nameTest != null && m_contentType == null && !m_allowRef) {
      return (kind == NodeTypeTest.ATTRIBUTE ? "@" : "") + m_nameTest.toString();
    }
    StringBuilder sb = new StringBuilder();
    sb.append(m_allowRef ? "schema-" + m_typeTest.getName() : m_typeTest.getName()).append('(');
    if (m_nameTest != null)
      sb.append(m_nameTest.toString());
    if (m_contentType != null) {
      // Without a name, "*" holds its place, as in element(*, T).
      if (m_nameTest == null)
        sb.append('*');
      sb.append(", ").append(m_contentType.toString());
      // The "?" shows that nilled elements are allowed.
      if (!m_disallowNilled)
        sb.append('?');
    }
    return sb.append(')').toString();
  }
}
