package oracle.xml.xquery.compiler;

import java.io.Serializable;

/**
 * The node kind a node test accepts. There is one shared instance per kind, so instances are
 * compared with ==; getKind() gives the kind number the runtime and the type visitors switch on.
 */
public final class NodeTypeTest implements Serializable {

  private static final long serialVersionUID = 2171455911393785101L;

  /**
   * These numbers also index BY_KIND, so they must stay 0 to 7 in this order.
   */
  public static final int NODE = 0;
  public static final int DOCUMENT = 1;
  public static final int ELEMENT = 2;
  public static final int ATTRIBUTE = 3;
  public static final int NAMESPACE = 4;
  public static final int PROCINST = 5;
  public static final int COMMENT = 6;
  public static final int TEXT = 7;

  /** node() */
  public static final NodeTypeTest NODE_TEST = new NodeTypeTest(NODE, "node");
  /** document-node() */
  public static final NodeTypeTest DOCUMENT_TEST = new NodeTypeTest(DOCUMENT, "document-node");
  /** element() */
  public static final NodeTypeTest ELEMENT_TEST = new NodeTypeTest(ELEMENT, "element");
  /** attribute() */
  public static final NodeTypeTest ATTRIBUTE_TEST = new NodeTypeTest(ATTRIBUTE, "attribute");
  /** namespace-node() */
  public static final NodeTypeTest NAMESPACE_TEST = new NodeTypeTest(NAMESPACE, "namespace-node");
  /** processing-instruction() */
  public static final NodeTypeTest PROCINST_TEST = new NodeTypeTest(PROCINST, "processing-instruction");
  /** comment() */
  public static final NodeTypeTest COMMENT_TEST = new NodeTypeTest(COMMENT, "comment");
  /** text() */
  public static final NodeTypeTest TEXT_TEST = new NodeTypeTest(TEXT, "text");

  /**
   * BY_KIND[k] must be the instance whose kind is k; readResolve depends on it.
   */
  private static final NodeTypeTest[] BY_KIND = {
    NODE_TEST, DOCUMENT_TEST, ELEMENT_TEST, ATTRIBUTE_TEST, NAMESPACE_TEST, PROCINST_TEST,
    COMMENT_TEST, TEXT_TEST
  };

  private final int m_kind;
  private final String m_name;

  /**
   * The constructor is private so that the eight constants are the only instances and ==
   * comparison holds.
   */
  private NodeTypeTest(int kind, String name) {
    m_kind = kind;
    m_name = name;
  }

  public int getKind() {
    return m_kind;
  }

  /** Keeps the one instance per kind when deserialized. */
  private Object readResolve() {
    return BY_KIND[m_kind];
  }

  public String toString() {
    return m_name + "()";
  }

  /**
   * This is the bare name without "()", as used by NodeTest.toString.
   */
  String getName() {
    return m_name;
  }
}
