/*
 * Atomic token type whose value can be read back as a URI string.
 */
package oracle.xml.xquery.tokens;

public interface URIToken extends AtomicToken {
    public String getURIValue();
}
