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
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.QNameToken;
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

    /**
     * The phases run in this order. Each fetchNext call returns at most one token, and DONE
     * returns null from then on.
     */
    private enum Phase { BEGIN, CONTENT, END, DONE }

    private final SuperElementConstructor m_element;
    private Phase m_phase;
    /** Nesting depth of the content tokens, whether content other than attributes came yet, the attribute names. */
    private int m_depth;
    private boolean m_contentSeen;
    private final List<QualifiedName> m_attributes = new ArrayList<QualifiedName>();
    /** The element's namespace bindings (namespace fixup), and the rest of a copied attribute given a new prefix. */
    private InScopeNamespacesBuilder m_names;
    /** The bindings of the open copied elements in the content, under copy-namespaces inherit. */
    private final List<NamespaceBindings> m_copied = new ArrayList<NamespaceBindings>();
    private TokenIterator m_renamed;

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
        // Open resets all per-run state so the iterator can be run again.
        m_phase = Phase.BEGIN;
        m_depth = 0;
        m_contentSeen = false;
        m_attributes.clear();
        // Each run gets a fresh builder, so bindings gathered for one element never carry into the
        // next run.
        m_names = new InScopeNamespacesBuilder();
        m_copied.clear();
    }

    protected Token fetchNext() throws XQueryException {
        switch (m_phase) {
        case BEGIN: {
            m_phase = Phase.CONTENT;
            BeginElementToken begin = m_element.getPhase1(m_names);
            // The begin element's own extra bindings are recorded, so attribute fixup and
            // inheritance see every binding on the element.
            NamespaceBindings aux = begin.getAuxNamespaces();
            for (int i = 0; aux != null && i < aux.getNamespaceBindings().size(); i++) {
                m_names.addNamespace(aux.getNamespaceBindings().get(i));
            }
            return begin;
        }
        case CONTENT: {
            // While a renamed attribute copy is open, its remaining tokens (its value and end) are
            // delivered before any further content is read.
            Token t = m_renamed != null ? m_renamed.next() : null;
            if (t == null) {
                closeRenamed();
                t = m_element.getPhase2();
            }
            if (t != null) {
                return checkContent(t);
            }
            // Content is exhausted. Falling through returns the end element in this same call.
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
     * A child attribute after other content is XQTY0024, a second attribute of one name XQDY0025;
     * an attribute whose prefix the element binds to another URI is given a new prefix; a copied
     * element inherits the element's namespace bindings when the copy-namespaces mode says so.
     */
    private Token checkContent(Token t) throws XQueryException {
        short kind = t.getKind();
        // Only direct children (depth 0) are checked, so attributes inside copied elements are
        // not. Namespace tokens neither count as content nor end the attribute section.
        if (m_depth == 0 && kind != Token.Kind.NAMESPACE) {
            QualifiedName attr = kind == Token.Kind.BEGIN_ATTRIBUTE ? ((BeginAttributeToken) t).getQName()
                : kind == Token.Kind.FULL_NODE && ((FullNodeToken) t).getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE
                    ? ((FullNodeToken) t).getQName() : null;
            if (attr == null) {
                m_contentSeen = true;
            } else if (m_contentSeen) {
                reportUserError(XQueryTypeException.MISPLACED_ATTR);
            } else {
                // A linear scan over the attribute names seen so far, compared by
                // qualifiedNameEquals.
                for (QualifiedName n : m_attributes) {
                    if (BEA_QNameToken.qualifiedNameEquals(n, attr)) {
                        reportUserError(XQueryDynamicException.DUP_ATTR, attr.canonicalString());
                    }
                }
                m_attributes.add(attr);
                // fixup may turn a FULL_NODE attribute into a BEGIN_ATTRIBUTE token. The kind is
                // read again so the depth count includes it and the later end token from the
                // opened copy balances it.
                t = fixup(t, attr);
                kind = t.getKind();
            }
        }
        // under copy-namespaces inherit a copied element takes the bindings of its new parent
        if (kind == Token.Kind.BEGIN_ELEMENT && m_element.m_copyNamespacesMode.inherit()) {
            BeginElementToken e = (BeginElementToken) t;
            // The parent's bindings are those of the innermost open copied element. It is null
            // when the element sits directly under the constructed element.
            NamespaceBindings aux = m_names.inherit(m_copied.isEmpty() ? null : m_copied.get(m_copied.size() - 1),
                e.getQName(), e.getAuxNamespaces());
            // A new token is built only when inherit returned a different bindings object;
            // otherwise the original token passes through.
            if (aux != e.getAuxNamespaces()) {
                t = m_tokenFactory.createBeginElement(e.getQName().asQNameToken(), e.getTypeProfile(), aux,
                    e.getNilled(), e.getID());
            }
            // Pushed even when unchanged, so each END_ELEMENT pop matches one push.
            m_copied.add(aux);
        } else if (kind == Token.Kind.END_ELEMENT && !m_copied.isEmpty()) {
            m_copied.remove(m_copied.size() - 1);
        }
        if (Token.Kind.isNested(kind)) {
            m_depth++;
        } else if (Token.Kind.isEnd(kind)) {
            m_depth--;
        }
        return t;
    }

    /**
     * The attribute token t, or a copy under a new prefix when its prefix is bound to another
     * URI on the element (XQuery 3.7.1.3, namespace fixup); a copied attribute node is opened.
     */
    private Token fixup(Token t, QualifiedName attr) throws XQueryException {
        // An attribute with no prefix or no URI needs no fixup.
        if (attr.getPrefix() == null || attr.getPrefix().length() == 0 || !attr.hasURI()) {
            return t;
        }
        QNameToken fresh = m_names.giveNodeName(attr.asQNameToken());
        // Null means no new prefix is needed.
        if (fresh == null) {
            return t;
        }
        if (t.getKind() == Token.Kind.FULL_NODE) {
            // A copied attribute node is opened here. Its first token, the begin attribute, is
            // replaced, and its remaining tokens stream from m_renamed during the CONTENT phase.
            m_renamed = ((FullNodeToken) t).getSource(false);
            m_renamed.open();
            t = m_renamed.next();
        }
        return m_tokenFactory.createBeginAttribute(fresh, ((BeginAttributeToken) t).getTypeProfile());
    }

    private void closeRenamed() throws XQueryException {
        if (m_renamed != null) {
            m_renamed.close();
            m_renamed = null;
        }
    }

    public void close() throws XQueryException {
        // The renamed copy is closed before the element phases. super.close runs in finally, so
        // the base state is released even if those calls throw.
        try {
            closeRenamed();
            m_element.prepClose();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        // The element is cloned as well. Per-run state is not copied, because open resets it.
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
