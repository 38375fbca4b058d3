/*
 * Marker type with no members; Kind.endFor(BEGIN_TUPLE) computes END_TUPLE, this closing kind.
 */
package oracle.xml.xquery.tokens;

public interface EndTupleToken extends Token {}
