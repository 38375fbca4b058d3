package oracle.xml.xquery;

/**
 * The kinds of entity an {@link OXQEntityResolver} is asked for.
 */
public enum OXQEntityKind {
    DOCUMENT,
    COLLECTION,
    MODULE,
    /**
     * SCHEMA and MODULE are the kinds an OXQEntityLoader loads and lists.
     */
    SCHEMA,
    EXTERNAL_FUNCTION
}
