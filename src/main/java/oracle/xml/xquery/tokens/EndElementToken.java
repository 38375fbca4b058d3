/*
 * Marker type with no members; Kind.endFor(BEGIN_ELEMENT) computes END_ELEMENT, the closing kind.
 */
package oracle.xml.xquery.tokens;

public interface EndElementToken extends Token {}
