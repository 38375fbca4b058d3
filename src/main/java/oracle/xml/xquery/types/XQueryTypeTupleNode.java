package oracle.xml.xquery.types;

import java.util.Arrays;

/**
 * A tuple type (a row of the FLWOR clauses): one type per field. A tuple without field types
 * stands for any tuple.
 */
public final class XQueryTypeTupleNode extends XQueryTypeNode {
  public short kind() { return Kind.X_TUPLE; }

  public static XQueryTypeTupleNode of(XQueryType[] fields) {
    if (fields == null) { throw new IllegalArgumentException(); }
    // The array is copied, so later changes to the caller's array do not reach the node. Null is
    // rejected, so only the package constructor makes the any-tuple form.
    return new XQueryTypeTupleNode(fields.clone());
  }

  /** The field types; null for the type of any tuple. */
  public XQueryType[] getContentType() { return m_fields; }

  /** The type of field i (counted from 0). */
  public XQueryType fieldType(int i) { return m_fields[i]; }

  @Override
  public boolean equals(Object o) {
    if (o == this) { return true; }
    if (!(o instanceof XQueryTypeTupleNode)) { return false; }
    return Arrays.equals(m_fields, ((XQueryTypeTupleNode)o).m_fields);
  }

  @Override
  public int hashCode() {
    // The +1 separates a field list whose hash is 0 from having no field list at all.
    return super.hashCode() ^ (m_fields == null ? 0 : Arrays.hashCode(m_fields) + 1);
  }

  @Override
  boolean isSubtypeOf(XQueryTypeNode t) {
    if (super.isSubtypeOf(t) || t == ANYTUPLE) { return true; }
    if (!(t instanceof XQueryTypeTupleNode)) { return false; }
    XQueryType[] other = ((XQueryTypeTupleNode)t).m_fields;
    // Every tuple, with or without fields, is a subtype of the any-tuple form.
    if (other == null) { return true; }
    // Field counts must match, and each field must be a subtype of the field at the same position.
    // For example, tuple(xs:int) is a subtype of tuple(xs:decimal), but not of tuple(xs:decimal,
    // xs:string).
    if (m_fields == null || m_fields.length != other.length) { return false; }
    for (int i = 0; i < m_fields.length; i++) {
      if (!m_fields[i].isSubtypeOf(other[i])) { return false; }
    }
    return true;
  }

  @Override
  String toString(boolean serializing) {
    if (m_toString != null) { return m_toString; }
    if (m_fields == null) { return "tuple"; }
    StringBuilder sb = new StringBuilder("tuple(");
    for (int i = 0; i < m_fields.length; i++) {
      if (i > 0) { sb.append(", "); }
      sb.append(m_fields[i].toString(serializing));
    }
    return sb.append(')').toString();
  }

  @Override
  public String toString() {
    return toString(false);
  }

  XQueryTypeTupleNode(XQueryType[] fields) {
    m_fields = fields;
  }

  private final XQueryType[] m_fields;
}
