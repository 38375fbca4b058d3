/*
 * A node type for the empty sequence. It reports an optional quantifier with NONE as its prime
 * type, and readResolve makes deserialization return the shared EMPTY_SEQ instance.
 */
package oracle.xml.xquery.types;

import java.io.Serializable;

public final class XQueryTypeEmptySeqNode extends XQueryTypeNode 
                                          implements Serializable {
  @Override
  public short kind() {
    return XQueryTypeNode.Kind.EMPTY_SEQ;
  }

  @Override
  public XQueryTypeNode primeTypeNode() {
    return NONE;
  }

  @Override
  public int quantifier() {
    return QUANT_QUES;
  }

  @Override
  public String toString() {
    return "()";
  }


  XQueryTypeEmptySeqNode() {
    super();
  }


  @Override
  boolean isCastableTo(XQueryTypeNode t) {
    // The empty sequence can be cast to any target that has an optional form.
    return t.questionTypeNode() != null;
  }

  @Override
  boolean isSingleton() {
    return true;
  }


  private Object readResolve() {
    return EMPTY_SEQ;
  }


  private static final long serialVersionUID = -706151964777870705L;
}
