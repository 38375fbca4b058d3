/*
 * Produces a node's name as a string from the first token of its input. Element and attribute
 * names come from serializing the QName token, and a processing instruction gives the name part of
 * its QName. Document, text and comment nodes give the empty string. A full node is handled by
 * opening its token source and applying the same logic to its first token.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Provides the <code>name</code> function.
 */
public final class Name extends FunctionIterator {

    public Name(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected final Token execute() throws XQueryException {
        return exec(m_subIters[0]);
    }

    /**
     * Empty input gives the empty string, as do document, text and comment kinds, while a full
     * node is unwrapped by recursing into its own token stream.
     */
    public final StringToken exec(TokenIterator input) throws XQueryException {
        Token node = input.next();

        if (node == null)
            return BasicTokenFactory.EMPTY_STRING;

        switch (node.getKind()) {
            case Token.Kind.COMMENT:
            case Token.Kind.TEXT:
            case Token.Kind.BEGIN_DOCUMENT:
                return BasicTokenFactory.EMPTY_STRING;

            case Token.Kind.PI:
                // Only the name part is used here, whereas elements and attributes serialize the
                // whole QName token.
                return m_tokenFactory.createString(((PIToken) node).getQName()
                        .getName());

            case Token.Kind.FULL_NODE:
                // getSource(false) gives the node's own tokens; the recursive call reads only the
                // first of them, and then the source is closed.
                TokenIterator children = ((FullNodeToken) node).getSource(false);
                children.open();
                StringToken result = exec(children);
                children.close();
                return result;

            case Token.Kind.BEGIN_ATTRIBUTE:
                return m_tokenFactory.createString(((BeginAttributeToken) node)
                        .getQName().asQNameToken().serialize());

            case Token.Kind.BEGIN_ELEMENT:
                return m_tokenFactory.createString(((BeginElementToken) node)
                        .getQName().asQNameToken().serialize());
        }
        // Kinds not listed above, such as NAMESPACE, reach this throw, with the token's text as
        // the message.
        throw new IllegalArgumentException(node.toString());
    }
}
