package oracle.xml.xquery.types;

/**
 * The type of an item of the given type that an update may have changed (so its type is only
 * known to be derived from that type).
 */
public final class XQueryTypeChangedItemNode extends XQueryTypeNode {
  public short kind() { return Kind.X_CHANGED_ITEM; }

  public static XQueryTypeChangedItemNode of(XQueryType type) {
    if (type == null) { throw new IllegalArgumentException(); }
    // Nodes are not shared; each call makes a new one, so compare with equals, not identity.
    return new XQueryTypeChangedItemNode(type);
  }

  @Override
  public boolean equals(Object o) {
    return o == this ||
      (o instanceof XQueryTypeChangedItemNode && m_type.equals(((XQueryTypeChangedItemNode)o).m_type));
  }

  @Override
  public int hashCode() {
    // The +1 keeps this hash different from the base hash even when the wrapped type hashes to 0.
    return super.hashCode() ^ (m_type.hashCode() + 1);
  }

  @Override
  String toString(boolean serializing) {
    return m_toString != null ? m_toString : "changed(" + m_type.toString(serializing) + ")";
  }

  @Override
  public String toString() {
    return toString(false);
  }

  private XQueryTypeChangedItemNode(XQueryType type) {
    m_type = type;
  }

  private final XQueryType m_type;
}
