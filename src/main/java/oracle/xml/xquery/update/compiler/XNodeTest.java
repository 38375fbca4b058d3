package oracle.xml.xquery.update.compiler;

import oracle.xml.xquery.compiler.NameTest;

/**
 * Represents an XNodeTest as described in the XUpdate spec.
 */
public class XNodeTest {

  private XNodeTypeTest m_typeTest;
  private NameTest m_nameTest;

  /**
   * Constructor for <code>XNodeTest</code>. Either typeTest or nameTest may be null,
   * but not both.
   */
  public XNodeTest(XNodeTypeTest typeTest, NameTest nameTest) {
    // At least one test is required, otherwise the node test would match without a condition.
    if (typeTest == null && nameTest == null) {
      throw new IllegalArgumentException();
    }
    m_typeTest = typeTest;
    m_nameTest = nameTest;
  }

  /**
   * Retrieves the type test of this XNodeTest, null if it is not
   * specified for this node test.
   */
  public XNodeTypeTest getTypeTest() {
    return m_typeTest;
  }

  /**
   * Retrieves the name test of this XNodeTest, null if it is not
   * specified for this node test.
   */
  public NameTest getNameTest() {
    return m_nameTest;
  }

  public String toString() {
    // Each part present is followed by a percent sign, e.g. a type test only gives "%X_ELEMENT%".
    String s = "%";
    if (m_typeTest != null)
      s += m_typeTest.toString() + "%";
    if (m_nameTest != null)
      s += m_nameTest.toString() + "%";
    return s;
  }
}
