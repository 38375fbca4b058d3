/*
 * Marker type with no members; Kind.endFor(BEGIN_TUPLE) yields END_TUPLE, its matching closer.
 */
package oracle.xml.xquery.tokens;

public interface BeginTupleToken extends Token {}
