package oracle.xml.xquery.tokens;

/**
 * Atomic token for a QName value; it is also a QualifiedName, so it has a local name, a prefix and
 * a URI.
 */
public interface QNameToken extends AtomicToken, QualifiedName {
    /**
     * @return String representation of QNameToken
     */
    @Override
    public String toString();
}
