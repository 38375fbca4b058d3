/*
 * Immutable namespace token that pairs a prefix with a URI and passes an Identifier to its
 * superclass. create is the only way to obtain one, because the constructor is private. When
 * prefix, URI and identifier are all null, create returns the single shared EMPTY instance instead
 * of allocating a new one.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.common.BEA_NamespaceToken;

public final class Basic_NamespaceToken extends BEA_NamespaceToken {

  
    public static NamespaceToken create(String prefix, String uri, Identifier identifier) {
        return (prefix == null && uri == null && identifier == null) ? EMPTY : new Basic_NamespaceToken(prefix,
                uri, identifier);
    }

    public String getPrefix() {
        return m_prefix;
    }

    public String getURI() {
        return m_uri;
    }

    /**
     * The token serves as its own namespace binding, so nothing needs to be built.
     */
    public NamespaceBinding materializeNamespaceBinding() {
        return this;
    }

    private Basic_NamespaceToken(String prefix, String uri, Identifier identifier) {
        super(identifier);
        m_prefix = prefix;
        m_uri = uri;
    }

    private final String m_prefix;
    private final String m_uri;

    private static final NamespaceToken EMPTY = new Basic_NamespaceToken(null, null, null);
}
