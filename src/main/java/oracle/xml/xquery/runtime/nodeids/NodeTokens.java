/*
 * Rebuilds a begin or leaf node token through the token factory so that it carries another
 * identifier, passing on the name, type and content fields that each kind has.
 * GenerateDeflatedNodeIds, GenerateThinDocNodeIds and GenerateThinNodeIds call withId with a clone
 * of their running thin id for each node token their deflated input yields.
 */
package oracle.xml.xquery.runtime.nodeids;

import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

/**
 * Copies of node tokens under another node identity.
 */
public final class NodeTokens {

    /**
     * The class only holds the static withId and has no state, so it is not meant to be
     * instantiated.
     */
    private NodeTokens() {
    }

    /**
     * A token like t, a begin or leaf node token, with the id given.
     */
    public static Token withId(TokenFactory tf, Token t, Identifier id) {
        // The token's kind picks the factory method that rebuilds it. Only begin and leaf node
        // kinds have a case here.
        switch (t.getKind()) {
        case Token.Kind.BEGIN_ELEMENT: {
            BeginElementToken e = (BeginElementToken) t;
            // The element copy keeps its name, type profile, extra namespace bindings and nilled
            // flag. Only the id changes.
            return tf.createBeginElement(e.getQName().asQNameToken(), e.getTypeProfile(),
                    (NamespaceBindings) e.getAuxNamespaces(), e.getNilled(), id);
        }
        case Token.Kind.BEGIN_ATTRIBUTE: {
            BeginAttributeToken a = (BeginAttributeToken) t;
            return tf.createBeginAttribute(a.getQName().asQNameToken(), a.getTypeProfile(), id,
                    a.getInfoSetTypeName());
        }
        case Token.Kind.BEGIN_DOCUMENT: {
            BeginDocumentToken d = (BeginDocumentToken) t;
            return tf.createBeginDocument(d.getBaseURI(), d.getDocumentURI(), id);
        }
        case Token.Kind.TEXT:
            return tf.createText(((TextToken) t).getContent(), id);
        case Token.Kind.COMMENT:
            return tf.createComment(((CommentToken) t).getStringContent(), id);
        case Token.Kind.PI: {
            PIToken p = (PIToken) t;
            return tf.createPI(p.getQName().asQNameToken(), p.getStringContent(), p.getBaseURI(), id);
        }
        case Token.Kind.NAMESPACE: {
            NamespaceToken n = (NamespaceToken) t;
            return tf.createNamespace(n.getPrefix(), n.getURI(), id);
        }
        default:
            // Any kind without a case ends here, for example a full node that was not deflated
            // first. The message is the token's string form.
            throw new IllegalArgumentException(String.valueOf(t));
        }
    }
}
