/*
 * Returns a node's name as a QName token, or null for an empty result, using the first token of
 * its single argument. Elements, attributes and processing instructions give their QName as a
 * token, and a namespace node gives a QName built from its prefix. Document, text and comment
 * nodes give null. A full node is unwrapped by opening its own token source and applying exec to
 * its first token. LocalName builds on this result.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Provides the <code>node-name</code> function for elements, attributes,
 * namespace prefixes and PI targets.
 */

public class NodeName extends FunctionIterator {

    public NodeName(Context rtctx, Context sctx, TokenIterator[] subIters) {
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

    public final Token exec(TokenIterator input) throws XQueryException {
        Token node = input.next();
        Token result;
        if (node == null)
            return null;

        switch (node.getKind()) {
            case Token.Kind.COMMENT:
            case Token.Kind.TEXT:
            case Token.Kind.BEGIN_DOCUMENT:
                return null;

            case Token.Kind.NAMESPACE:
                String pref = ((NamespaceToken) node).getPrefix();
                // A namespace with no prefix yields null rather than a QName.
                return pref != null ? (Token) m_tokenFactory.createQName(pref)
                        : null;

            case Token.Kind.PI:
                return ((PIToken) node).getQName().asQNameToken();

            case Token.Kind.FULL_NODE:
                // Only the first token of the node's own source is read, by the recursive call,
                // before the source is closed.
                TokenIterator children = ((FullNodeToken) node).getSource(false);
                children.open();
                result = exec(children);
                children.close();
                return result;

            case Token.Kind.BEGIN_ATTRIBUTE:
                return ((BeginAttributeToken) node).getQName().asQNameToken();

            case Token.Kind.BEGIN_ELEMENT:
                return ((BeginElementToken) node).getQName().asQNameToken();
        }
        // Other token kinds are rejected, with the token's text as the message.
        throw new IllegalArgumentException(node.toString());
    }
}
