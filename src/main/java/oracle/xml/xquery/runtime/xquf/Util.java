/*
 * Builds a NamespaceContext from the namespaces an element node uses, starting from a full node, a
 * node identifier or a token stream. The identifier overload resolves the node, and the full-node
 * overload takes the node's token source, so all paths end in the iterator version. That version
 * reads the begin-element token and seeds the context with its auxiliary namespaces and its own
 * name. It then adds the names of the attributes that follow, stopping at the first token that is
 * not an attribute. Input that does not start with an element gives a context created from null.
 */
package oracle.xml.xquery.runtime.xquf;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Util {
    public static NamespaceContext createNamespaceContext(FullNodeToken node)
            throws XQueryException {
        return createNamespaceContext(node.getSource(false));
    }

    public static NamespaceContext createNamespaceContext(Identifier nodeId)
            throws XQueryException {
        // The identifier is resolved through its own data source; only a full node has a token
        // source that the iterator overload can read.
        NodeToken n = nodeId.getDataSource().getNode(nodeId);
        // 4101: full node
        if (n.getKind() != Token.Kind.FULL_NODE) {
            return NamespaceContext.newInstance(null);
        }
        return createNamespaceContext((FullNodeToken)n);
    }

    public static NamespaceContext createNamespaceContext(TokenIterator iter)
            throws XQueryException {
        iter.open();
        Token next = iter.next();

        // if first token is a full node (i.e. not an item that constructs
        // tokens), then open the last level and advance
        if (next.getKind() == Token.Kind.FULL_NODE) {
            // The outer iterator is closed and replaced by the full node's own source, so the
            // token read next is the node's begin token rather than the wrapper.
            TokenIterator newIter = ((FullNodeToken)next).getSource(false);
            iter.close();
            iter = newIter;
            iter.open();
            next = iter.next();
        }

        // 20483: begin element
        if (next.getKind() == Token.Kind.BEGIN_ELEMENT) {
            BeginElementToken beginElem = (BeginElementToken) next;
            NamespaceContext namespaceContext =
                NamespaceContext.newInstance(beginElem.getAuxNamespaces());
            namespaceContext.addNamespace(beginElem.getQName());
            // Attributes come straight after the begin-element token, either as begin-attribute
            // tokens or as whole attribute nodes; the loop stops at the first other token, so
            // child content is never read.
            while (iter.hasNext()) {
                next = iter.next();
                short kind = next.getKind();
                // 20481: begin attribute
                if (kind == Token.Kind.BEGIN_ATTRIBUTE) {
                    QualifiedName attrName =
                        ((BeginAttributeToken) next).getQName();
                    // An attribute name with neither URI nor prefix binds no namespace and is
                    // skipped.
                    if (!isEmpty(attrName)) {
                        namespaceContext.addNamespace(attrName);
                    }
                } else if (kind == Token.Kind.FULL_NODE  &&  ((FullNodeToken)next).getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE) {
                    QualifiedName attrName = ((FullNodeToken)next).getQName();
                    if (!isEmpty(attrName)) {
                        namespaceContext.addNamespace(attrName);
                    }
                } else {
                    // A namespace token is rejected at this point, while any other token just ends
                    // the attribute run.
                    if (kind == Token.Kind.NAMESPACE) {
                        throw new IllegalStateException();
                    }
                    break;
                }
            }
            // This closes whichever iterator was read last, which is the inner source when the
            // first token was a full node.
            iter.close();
            return namespaceContext;
        } else {
            return NamespaceContext.newInstance(null);
        }
    }

    private static boolean isEmpty(NamespaceBinding name) {
        // For example, an unprefixed attribute with no URI, such as a plain id, counts as empty.
        return !name.hasURI() && name.getPrefix() == null;
    }

    /**
     * A null prefix becomes the empty string, and any other prefix is returned unchanged.
     */
    public static String maskNullPrefix(String prefix) {
        return prefix == null ? "" : prefix;
    }

    /**
     * A null URI becomes the empty string, and any other URI is returned unchanged.
     */
    public static String maskNullUri(String uri) {
        return uri == null ? "" : uri;
    }
}
