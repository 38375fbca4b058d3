package oracle.xml.xquery.runtime.constructor;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesBuilder;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Constructs one element: input 0 gives its name, the other inputs its attributes and content.
 * The begin element, the content (text merged from atomic values, nodes copied) and the end
 * element come from the three phases of a SuperElementConstructor.
 */
public class ElementConstructor extends GenericIterator {

    private enum Phase { BEGIN, CONTENT, END, DONE }

    private final SuperElementConstructor m_element;
    private Phase m_phase;
    /** Nesting depth of the content tokens, whether content other than attributes came yet, the attribute names. */
    private int m_depth;
    private boolean m_contentSeen;
    private final List<QualifiedName> m_attributes = new ArrayList<QualifiedName>();

    public ElementConstructor(Context context, Context staticContext, SuperElementConstructor element) {
        super(context, staticContext);
        m_element = element;
    }

    public void setTokenFactory(TokenFactory tokenFactory) {
        super.setTokenFactory(tokenFactory);
        m_element.setTokenFactory(tokenFactory);
    }

    public void open() throws XQueryException {
        super.open();
        m_element.prepOpenElement();
        m_phase = Phase.BEGIN;
        m_depth = 0;
        m_contentSeen = false;
        m_attributes.clear();
    }

    protected Token fetchNext() throws XQueryException {
        switch (m_phase) {
        case BEGIN:
            m_phase = Phase.CONTENT;
            return m_element.getPhase1(new InScopeNamespacesBuilder());
        case CONTENT: {
            Token t = m_element.getPhase2();
            if (t != null) {
                checkContent(t);
                return t;
            }
            m_phase = Phase.END;
        }
        // fall through: the content is done
        case END:
            m_phase = Phase.DONE;
            return m_element.getPhase3();
        default:
            return null;
        }
    }

    /**
     * A child attribute after other content is XQTY0024, a second attribute of one name XQDY0025.
     */
    private void checkContent(Token t) throws XQueryException {
        short kind = t.getKind();
        if (m_depth == 0 && kind != Token.Kind.NAMESPACE) {
            QualifiedName attr = kind == Token.Kind.BEGIN_ATTRIBUTE ? ((BeginAttributeToken) t).getQName()
                : kind == Token.Kind.FULL_NODE && ((FullNodeToken) t).getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE
                    ? ((FullNodeToken) t).getQName() : null;
            if (attr == null) {
                m_contentSeen = true;
            } else if (m_contentSeen) {
                reportUserError(XQueryTypeException.MISPLACED_ATTR);
            } else {
                for (QualifiedName n : m_attributes) {
                    if (BEA_QNameToken.qualifiedNameEquals(n, attr)) {
                        reportUserError(XQueryDynamicException.DUP_ATTR, attr.canonicalString());
                    }
                }
                m_attributes.add(attr);
            }
        }
        if (Token.Kind.isNested(kind)) {
            m_depth++;
        } else if (Token.Kind.isEnd(kind)) {
            m_depth--;
        }
    }

    public void close() throws XQueryException {
        try {
            m_element.prepClose();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        ElementConstructor clone = new ElementConstructor(cc.getContext(), m_staticContext, m_element.clone(cc));
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        m_element.draw(g, getName());
    }
}
