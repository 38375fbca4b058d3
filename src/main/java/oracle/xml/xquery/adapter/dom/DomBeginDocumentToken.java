/*
 * Presents a DOM Document or DocumentFragment as a begin-document token. A document URI from the
 * data source's config takes priority over the URI recorded on the Document node itself.
 */
package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DomBeginDocumentToken extends DomNodeIdentifier implements BeginDocumentToken {
    Node document;
    
    DomBeginDocumentToken(Node document, DomDataSource ds) {
        super(ds);
        this.document = document;
    }

    public short getKind() {
        return Token.Kind.BEGIN_DOCUMENT;
    }

    protected NodeToken asFullNodeToken() {
        return new DomFullNodeToken(document, dataSource);
    }

    public Node getFirstNode() {
        return document;
    }

    /**
     * Only a Document node yields a base URI, taken from its getDocumentURI. A fragment gives
     * null, and any other node type throws IllegalStateException.
     */
    public URIToken getBaseURI() {
        switch(document.getNodeType()) {
        case Node.DOCUMENT_NODE:
            return ParserFactory.createDocumentURITokenSuppressError(((Document)document).getDocumentURI());
        case Node.DOCUMENT_FRAGMENT_NODE:
            return null;
        }
        throw new IllegalStateException();
    }

    /**
     * When the config's URI produces no token, the result falls back to getBaseURI, so a fragment
     * with no configured URI yields null.
     */
    public URIToken getDocumentURI() {
        URIToken t = ParserFactory.createDocumentURITokenSuppressError(dataSource.getConfig().getDocumentURI());
        if(t != null) {
            return t;
        }
        return getBaseURI();
    }
}
