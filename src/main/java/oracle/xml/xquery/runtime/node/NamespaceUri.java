/*
 * Gives the namespace URI of an element or attribute as a URI token, looking only at the first
 * token of its single argument. exec1 returns null whenever there is no URI, and exec turns each
 * such null into one shared empty URI token, so callers of exec never see null.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Provides the <code>namespace-uri</code> function.
 */
public class NamespaceUri extends FunctionIterator {

    public NamespaceUri(Context rtctx, Context sctx, TokenIterator[] subIters) {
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

    public final URIToken exec(TokenIterator input) throws XQueryException {
        URIToken result = exec1(input);
        return result != null ? result : EMPTY_URI;
    }

    /**
     * Null covers three cases: an empty input, node kinds that have no namespace name, and names
     * whose getURI is null.
     */
    private final URIToken exec1(TokenIterator input) throws XQueryException {
        Token node = input.next();
        String result;
        if (node == null) {
            return null;
        }
        switch (node.getKind()) {
            case Token.Kind.COMMENT:
            case Token.Kind.NAMESPACE:
            case Token.Kind.PI:
            case Token.Kind.TEXT:
            case Token.Kind.BEGIN_DOCUMENT:
                return null;

            case Token.Kind.FULL_NODE:
                TokenIterator children = ((FullNodeToken) node).getSource(false);
                children.open();
                // Recursing through exec rather than exec1 already maps a missing URI to
                // EMPTY_URI, so the outer exec receives the result non-null.
                URIToken uri = exec(children);
                children.close();
                return uri;

            case Token.Kind.BEGIN_ATTRIBUTE:
                // A name with no URI yields null here, and exec replaces that with EMPTY_URI.
                result = ((BeginAttributeToken) node).getQName().getURI();
                return result != null ? m_tokenFactory.createURI(result)
                        : null;

            case Token.Kind.BEGIN_ELEMENT:
                result = ((BeginElementToken) node).getQName().getURI();
                return result != null ? m_tokenFactory.createURI(result)
                        : null;
        }
        // Any other token kind is rejected, with the token's text as the message.
        throw new IllegalArgumentException(node.toString());
    }

    /**
     * Built once from the shared factory instance and returned for every input that has no URI.
     */
    private static final URIToken EMPTY_URI = BasicTokenFactory.INSTANCE
            .createURI("");

}
