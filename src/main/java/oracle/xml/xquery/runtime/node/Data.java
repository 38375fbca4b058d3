package oracle.xml.xquery.runtime.node;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:data: atomic values pass; each node is replaced by its typed value. A text node gives its
 * untyped content, a comment or processing instruction its string, a namespace node its URI,
 * an attribute its values. An element or document gives the atomic values of its typed simple
 * content if it has such, nothing when nilled, and otherwise its string value as an untyped
 * value: the text it contains, in document order. An element annotated with a type other than
 * xs:untyped or xs:anyType that has element children but neither simple nor mixed content has no
 * typed value (FOTY0012).
 */
public class Data extends FirstOrderIterator {

    /**
     * Thrown instead of the error when the caller only asks whether atomization succeeds
     * (setSignal).
     */
    public static class AtomizationFailedException extends XQueryException {
        private static final long serialVersionUID = 1L;

        private static final QNameToken SIGNAL_NAME =
            BasicTokenFactory.INSTANCE.createQName("SIGNAL", Data.class.getCanonicalName());

        AtomizationFailedException() {
            super(SIGNAL_NAME, null);
        }

        /**
         * Returns this instance in place of a new exception.
         */
        protected XQueryException create(QNameToken qname, String message,
                oracle.xml.xquery.exceptions.XQuerySourceLocation location) {
            return this;
        }
    }

    private static final String XS_NS = "http://www.w3.org/2001/XMLSchema";

    /**
     * The values of the current node, handed out one by one from m_next.
     */
    private final List<Token> m_pending = new ArrayList<Token>();
    private int m_next;
    private boolean m_signal;
    private boolean m_stringValue;

    public Data(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /**
     * A node without typed value then raises AtomizationFailedException.
     */
    public void setSignal() {
        m_signal = true;
    }

    /**
     * An element or document then gives its string value, the text it contains, in place of its
     * typed value (fn:string).
     */
    public void setStringValue() {
        m_stringValue = true;
    }

    protected void init() throws XQueryException {
        m_pending.clear();
        m_next = 0;
    }

    protected Token fetchNext() throws XQueryException {
        // Loops because a node can give no values (a nilled element); then the next input item is
        // read.
        while (m_next >= m_pending.size()) {
            m_pending.clear();
            m_next = 0;
            Token t = m_subIters[0].next();
            if (t == null) {
                return null;
            }
            if (!Token.Kind.isNode(t)) {
                // Atomic items pass unchanged.
                return t;
            }
            atomize(t, m_subIters[0]);
        }
        return m_pending.get(m_next++);
    }

    /**
     * Adds the typed value of the node that first begins (or is) to m_pending, reading the rest
     * of the node from in.
     */
    private void atomize(Token first, TokenIterator in) throws XQueryException {
        switch (first.getKind()) {
        case Token.Kind.FULL_NODE: {
            // Wrapped so that full nodes inside the node come as plain tokens and are counted in
            // depth.
            TokenIterator source = DeflateRec.wrap(((FullNodeToken) first).getSource(false));
            source.open();
            try {
                Token t = source.next();
                if (t != null) {
                    atomize(t, source);
                }
            } finally {
                source.close();
            }
            return;
        }
        case Token.Kind.TEXT:
            m_pending.add(((TextToken) first).getContent());
            return;
        case Token.Kind.COMMENT:
            m_pending.add(((CommentToken) first).getStringContent());
            return;
        case Token.Kind.PI:
            m_pending.add(((PIToken) first).getStringContent());
            return;
        case Token.Kind.NAMESPACE:
            m_pending.add(m_tokenFactory.createString(((NamespaceToken) first).getURI()));
            return;
        case Token.Kind.BEGIN_ATTRIBUTE:
            atomizeAttribute(in);
            return;
        default:
            atomizeContainer((NodeToken) first, in);
        }
    }

    private void atomizeAttribute(TokenIterator in) throws XQueryException {
        int start = m_pending.size();
        Token t;
        // Reads up to the attribute's end token; only its simple tokens are values.
        while ((t = in.next()) != null && !Token.Kind.isEnd(t)) {
            if (Token.Kind.isSimple(t)) {
                m_pending.add(t.materialize());
            }
        }
        // An attribute without values, such as a="", gives one empty untyped atomic value.
        if (m_pending.size() == start) {
            m_pending.add(m_tokenFactory.createUntypedAtomic(""));
        }
    }

    /**
     * An element or document node, its begin token read.
     */
    private void atomizeContainer(NodeToken begin, TokenIterator in) throws XQueryException {
        StringBuilder text = new StringBuilder();
        List<Token> simple = new ArrayList<Token>();
        boolean hasElements = false;
        // Depth 1 is inside the node's begin token. Nested begins add one and ends take one away,
        // so the loop ends at the node's own end token.
        int depth = 1;
        // Depth of the attribute being read, 0 outside any. Attribute content is neither text nor
        // simple content of the node.
        int attrDepth = 0;
        while (depth > 0) {
            Token t = in.next();
            if (t == null) {
                break;
            }
            short kind = t.getKind();
            if (kind == Token.Kind.FULL_NODE) {
                short inner = ((FullNodeToken) t).getBeginKind();
                if (inner == Token.Kind.BEGIN_ELEMENT) {
                    hasElements = true;
                }
                // Attribute full nodes are skipped: their values are not part of the string value.
                if (inner != Token.Kind.BEGIN_ATTRIBUTE) {
                    TokenIterator source = DeflateRec.wrap(((FullNodeToken) t).getSource(false));
                    source.open();
                    try {
                        Token s;
                        while ((s = source.next()) != null) {
                            // Only text counts from a nested full node; its simple values are not
                            // typed content of this node.
                            if (s.getKind() == Token.Kind.TEXT) {
                                text.append(((TextToken) s).getContent().getStringValue());
                            }
                        }
                    } finally {
                        source.close();
                    }
                }
            } else if (Token.Kind.isNested(kind)) {
                depth++;
                if (kind == Token.Kind.BEGIN_ATTRIBUTE) {
                    attrDepth = depth;
                } else if (kind == Token.Kind.BEGIN_ELEMENT) {
                    hasElements = true;
                }
            } else if (Token.Kind.isEnd(kind)) {
                if (depth == attrDepth) {
                    attrDepth = 0;
                }
                depth--;
            } else if (attrDepth == 0) {
                if (kind == Token.Kind.TEXT) {
                    text.append(((TextToken) t).getContent().getStringValue());
                } else if (depth == 1 && Token.Kind.isSimple(kind)) {
                    simple.add(t.materialize());
                }
            }
        }
        BooleanToken nilled = begin.getNilled();
        // A nilled element has no values; fetchNext then reads the next item.
        if (nilled != null && nilled.getBooleanValue()) {
            return;
        }
        // Typed simple content is used unless the string value was asked for.
        if (!simple.isEmpty() && !m_stringValue) {
            m_pending.addAll(simple);
            return;
        }
        // An element whose type is neither untyped nor mixed has no string fallback. For example,
        // an element of a user type with element-only content raises the error (FOTY0012).
        if (hasElements && !m_stringValue && isTyped(begin.getTypeQName())
            && !isMixed(begin.getTypeQName())) {
            if (m_signal) {
                // The caller only asks whether atomization succeeds, so the signal exception is
                // thrown in place of the error.
                throw new AtomizationFailedException();
            }
            reportUserError(XQueryTypeException.FN_DATA_BAD_ARG, begin.getTypeQName().canonicalString());
        }
        m_pending.add(m_tokenFactory.createUntypedAtomic(text.toString()));
    }

    private boolean isMixed(QualifiedName type) {
        XQueryType t = m_staticContext.getTypeManager().findType(type);
        // A type the type manager does not know counts as not mixed.
        return t != null && t.isMixed();
    }

    private static boolean isTyped(QualifiedName type) {
        if (type == null) {
            return false;
        }
        // A null type counts as untyped. Any type outside the XML Schema namespace counts as
        // typed.
        if (!XS_NS.equals(type.getURI())) {
            return true;
        }
        String name = type.getName();
        return !"untyped".equals(name) && !"anyType".equals(name);
    }
}
