package oracle.xml.xquery.tokens.xquf;

import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;

/**
 * The update primitive of fn:put: store a node at a URI.
 */
public interface PutToken extends Token {
    public NodeToken getNode();

    /**
     * The URI the node is to be stored at.
     */
    public String getURI();
}
