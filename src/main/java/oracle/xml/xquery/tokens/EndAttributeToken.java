/*
 * Marker type with no members; Kind.endFor(BEGIN_ATTRIBUTE) computes END_ATTRIBUTE, the closing
 * kind.
 */
package oracle.xml.xquery.tokens;

public interface EndAttributeToken extends Token {}
