/*
 * Marker type with no members; Kind.endFor(BEGIN_DOCUMENT) computes END_DOCUMENT, the closing
 * kind.
 */
package oracle.xml.xquery.tokens;

public interface EndDocumentToken extends Token {}
