package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * The content type of an element, attribute or complex type: a reference to a type
 * (XQueryTypeReference) or a derivation from a base type (XQueryTypeDerivation). Specifiers are
 * compared and intersected through their effective types.
 */
public abstract class XQueryTypeSpecifier {

  /** The type the specified content has. */
  abstract XQueryType effectiveType();

  abstract XQueryTypeSpecifier visit(XQueryTypeNode.Visitor visitor, int flags);

  abstract boolean clearToString();

  abstract void toXMLSchema(XMLSchemaGenerator schema) throws XQueryException;

  @Override
  public int hashCode() {
    XQueryType t = effectiveType();
    // Specifiers with the same effective type hash alike. A missing type hashes to 0.
    return t == null ? 0 : t.hashCode();
  }

  /** True when every content of this specifier is also content of the other. */
  boolean isSubtypeOf(XQueryTypeSpecifier other) {
    XQueryType t1 = effectiveType(), t2 = other.effectiveType();
    // A missing effective type is comparable only to another missing one.
    if (t1 == null || t2 == null) { return t1 == t2; }
    return t1.isSubtypeOf(t2);
  }

  /**
   * The specifier of the content both specifiers allow, or null when they have none in common.
   */
  XQueryTypeSpecifier intersect(XQueryTypeSpecifier other) {
    // When one specifier contains the other, the narrower one is returned as it is, with no new
    // reference.
    if (isSubtypeOf(other)) { return this; }
    if (other.isSubtypeOf(this)) { return other; }
    XQueryType t1 = effectiveType(), t2 = other.effectiveType();
    if (t1 == null || t2 == null) { return null; }
    XQueryType t = t1.intersect(t2);
    // An empty intersection, whether null or NONE, is reported as null.
    if (t == null || XQueryType.NONE.equals(t)) { return null; }
    return XQueryTypeReference.of(t);
  }
}
