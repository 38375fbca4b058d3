/*
 * Holds one pending fn:put as a token whose fields are set once in the constructor and only read
 * back, so each instance stays as it was built.
 */
package oracle.xml.xquery.tokens.xquf.basic;

import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.common.BEA_Token;
import oracle.xml.xquery.tokens.xquf.PutToken;

/**
 * The fn:put primitive: the node to store and the URI to store it at.
 */
public class Basic_PutToken extends BEA_Token implements PutToken {

    public Basic_PutToken(NodeToken node, String uri) {
        m_node = node;
        m_uri = uri;
    }

    /**
     * The kind is fixed here, since the constructor takes none.
     */
    public final short getKind() {
        return Token.Kind.PUT;
    }

    public final NodeToken getNode() {
        return m_node;
    }

    public final String getURI() {
        return m_uri;
    }

    /**
     * Shows only the kind and the URI; the node is left out.
     */
    public String toString() {
        return "[" + Token.Kind.toString(getKind()) + " " + m_uri + "]";
    }

    private final NodeToken m_node;
    private final String m_uri;
}
