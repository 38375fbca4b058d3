/*
 * Reads one token of the argument, and when it is a full node token, recurses into the node's
 * content so that the node's begin token decides the result.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:document-uri($arg as node()?) as xs:anyURI?: the document URI of a document node; none for
 * the other nodes, a document without one, or the empty sequence.
 */
public class DocumentUri extends FunctionIterator {

    public DocumentUri(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
    }

    protected Token execute() throws XQueryException {
        return exec(m_subIters[0]);
    }

    private Token exec(TokenIterator input) throws XQueryException {
        Token node = input.next();
        if (node == null)
            return null;
        // The content iterator is closed in finally, even though the recursion returns after
        // reading only its first token.
        if (node.getKind() == Token.Kind.FULL_NODE) {
            TokenIterator children = ((FullNodeToken) node).getSource(false);
            children.open();
            try {
                return exec(children);
            } finally {
                children.close();
            }
        }
        // Any begin token other than a document, such as an element or text node, gives the empty
        // sequence, and the node's remaining tokens are left unread.
        if (node.getKind() != Token.Kind.BEGIN_DOCUMENT)
            return null;
        Token uri = ((BeginDocumentToken) node).getDocumentURI();
        return (uri == null) ? null : uri.materialize();
    }
}
