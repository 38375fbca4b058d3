package oracle.xml.xquery.types;

/**
 * Helpers on types for the compiler and the rewriting rules.
 */
public final class XQueryTypeTools {
  private XQueryTypeTools() {
  }

  /**
   * The number of fields of the tuples of the type (whatever its quantifier); 0 when its items
   * are not tuples of known fields.
   */
  public static int getTupleFieldCount(XQueryType type) {
    // The prime type drops the quantifier, so tuple(a, b)*, tuple(a, b)+ and tuple(a, b)? all
    // count 2.
    XQueryTypeNode node = type.primeType().asTree();
    if (node instanceof XQueryTypeTupleNode) {
      XQueryType[] fields = ((XQueryTypeTupleNode)node).getContentType();
      return fields == null ? 0 : fields.length;
    }
    return 0;
  }
}
