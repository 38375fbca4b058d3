/*
 * Copies one node's tokens while dropping type annotations. It reads the item through the stream
 * that DeflateRec.wrap builds around it. m_depth counts the open begin tokens. m_attributeDepth
 * holds the depth of the attribute being copied, or -1 when none is open. Atomic tokens are kept
 * only directly inside that attribute, where each run of adjacent atomic tokens is joined into one
 * untypedAtomic value. Begin tokens are rebuilt with untyped profiles, and end tokens pass through
 * unchanged.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Copies a node for an element constructor in construction mode strip: the copy loses its type
 * annotations and node identity. Elements become xs:untyped, attributes xs:untypedAtomic; an
 * attribute's typed values become one untyped value, adjacent values joined by spaces, and an
 * element's typed values are dropped, as its text nodes are copied too.
 */
public class StripIterator extends GenericIterator {

    /**
     * The two profiles are computed once and shared by all copies.
     */
    private static final XQueryTypeProfile UNTYPED = XQueryType.UNTYPED.profile();
    private static final XQueryTypeProfile UNTYPED_ATOMIC = XQueryType.UNTYPEDATOMIC.profile();

    /**
     * m_item is kept only so clone can clone it; reading goes through m_input.
     */
    private final TokenIterator m_item;
    private final TokenIterator m_input;
    private int m_attributeDepth;
    private int m_depth;

    public StripIterator(TokenIterator item, TokenFactory tokenFactory) {
        m_item = item;
        m_input = DeflateRec.wrap(item);
        setTokenFactory(tokenFactory);
    }

    public void open() throws XQueryException {
        super.open();
        m_input.open();
        m_depth = 0;
        // -1 means no attribute is open; an open attribute's depth is at least 1.
        m_attributeDepth = -1;
    }

    protected Token fetchNext() throws XQueryException {
        Token t = m_input.next();
        // Atomic tokens outside the open attribute are skipped. An element's typed values are
        // dropped this way, while its text tokens still pass.
        while (t != null && m_attributeDepth != m_depth && Token.Kind.isSimple(t)) {
            t = m_input.next();
        }
        if (t == null) {
            return null;
        }
        if (Token.Kind.isSimple(t)) {
            StringBuilder value = new StringBuilder(((AtomicToken) t).serialize());
            Token after;
            // peekNext looks ahead without consuming, so the token that ends the run is left for
            // the next call. The values 1, 2 and 3 inside an attribute give the single value "1 2
            // 3".
            while ((after = m_input.peekNext()) != null && Token.Kind.isSimple(after)) {
                value.append(' ').append(((AtomicToken) m_input.next()).serialize());
            }
            return m_tokenFactory.createUntypedAtomic(value.toString());
        }
        switch (t.getKind()) {
        case Token.Kind.BEGIN_ELEMENT: {
            m_depth++;
            BeginElementToken e = (BeginElementToken) t;
            // The element keeps its name and its extra namespace bindings but gets the type
            // xs:untyped. No nilled flag or ID is passed on.
            return m_tokenFactory.createBeginElement(e.getQName().asQNameToken(), UNTYPED,
                    (NamespaceBindings) e.getAuxNamespaces());
        }
        case Token.Kind.BEGIN_ATTRIBUTE:
            m_depth++;
            // Records the attribute's depth so that its atomic content is kept and joined.
            m_attributeDepth = m_depth;
            return m_tokenFactory.createBeginAttribute(
                    ((BeginAttributeToken) t).getQName().asQNameToken(), UNTYPED_ATOMIC);
        case Token.Kind.BEGIN_DOCUMENT: {
            m_depth++;
            BeginDocumentToken d = (BeginDocumentToken) t;
            return m_tokenFactory.createBeginDocument(d.getBaseURI(), d.getDocumentURI());
        }
        // Text, comment and PI tokens are rebuilt through the factory from their content.
        case Token.Kind.TEXT:
            return m_tokenFactory.createText(((TextToken) t).getContent());
        case Token.Kind.COMMENT:
            return m_tokenFactory.createComment(((CommentToken) t).getStringContent());
        case Token.Kind.PI: {
            PIToken p = (PIToken) t;
            return m_tokenFactory.createPI(p.getQName().asQNameToken(), p.getStringContent(),
                    p.getBaseURI());
        }
        default:
            // The end of the open attribute clears m_attributeDepth before the depth drops, so
            // later atomic tokens are skipped again. Tokens that are neither ends nor handled
            // above pass unchanged.
            if (Token.Kind.isEnd(t)) {
                if (m_attributeDepth == m_depth) {
                    m_attributeDepth = -1;
                }
                m_depth--;
            }
            return t;
        }
    }

    public void close() throws XQueryException {
        // m_input is closed only when this iterator is open, so closing one that was never opened
        // leaves m_input alone.
        if (isOpen()) {
            m_input.close();
        }
        super.close();
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        // The clone wraps a clone of the item again and uses the same token factory.
        StripIterator clone = new StripIterator(ctx.getCloneFor(m_item), m_tokenFactory);
        clone.setFrom(this);
        return clone;
    }
}
